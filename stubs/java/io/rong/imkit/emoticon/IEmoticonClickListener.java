// Stand-in for the IM kit (io.rong.*), which can't be had here: the emoticon bar's add button.
package io.rong.imkit.emoticon;

import android.view.View;

public interface IEmoticonClickListener {
    void onAddClick(View view);
}
