// Stand-in for the IM kit (io.rong.*), which can't be had here: draws one kind of message row.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {
    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {
        public abstract View newView(Context context, ViewGroup group);

        public abstract void bindView(View v, int position, T content, UIMessage message);

        public abstract void onItemClick(View view, int position, T content, UIMessage message);

        public abstract Spannable getContentSummary(T data);
    }
}
