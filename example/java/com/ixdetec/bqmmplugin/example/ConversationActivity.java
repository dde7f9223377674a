/*
 * Sets up a one-conversation chat screen that hosts the sticker plug-in the way the IM kit would.
 * onCreate builds the view tree and sets a message listener. It then takes the module through
 * init, connect and attach before asking it for tabs. Each delivered message is moved onto the UI
 * thread and drawn by the provider registered for its content class, and the summary line follows
 * the latest one. onDestroy undoes the attachment and the global listener.
 */
package com.ixdetec.bqmmplugin.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.BQMMExtensionModule;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;

/**
 * The example host: a private conversation screen doing the IM kit's part. It loads the plug-in
 * as the kit does, files the plug-in's tabs in the input bar and shows each delivered message
 * through the provider the plug-in registered, with its conversation-list summary.
 */
public class ConversationActivity extends Activity {
    private BQMMExtensionModule module;
    private RongExtension extension;
    private LinearLayout messageList;
    private TextView summary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        summary = new TextView(this);
        root.addView(summary);
        ScrollView scroll = new ScrollView(this);
        messageList = new LinearLayout(this);
        messageList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(messageList);
        // Weight 1 with zero height lets the scroll area take all the height left between the
        // summary above and the input bar below.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        extension = new RongExtension(this, "peer-1", Conversation.ConversationType.PRIVATE);
        root.addView(extension);
        setContentView(root);

        RongIM.getInstance().setOnMessageListener(new RongIM.OnMessageListener() {
            @Override
            public void onMessage(final Message message) {
                // The listener's thread is not assumed, so rows are only added from the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(message);
                    }
                });
            }
        });
        // Init, connect and attach run in that order before showTabs first asks the module for
        // tabs.
        module = new BQMMExtensionModule();
        module.onInit("stub-rong-app-key");
        module.onConnect("example-token");
        module.onAttachedToExtension(extension);
        showTabs();
    }

    /** Asks the plug-in for its tabs again and files them under its name, as the kit does. */
    public void showTabs() {
        // Tabs are filed under the module's class name, which is the same key ExampleRun uses to
        // read them back.
        String tag = module.getClass().getName();
        // Removing the tabs filed earlier lets this be called repeatedly, as ExampleRun does while
        // polling, without stacking duplicates.
        for (IEmoticonTab tab : extension.getEmoticonTabs(tag)) {
            extension.removeEmoticonTab(tab, tag);
        }
        List<IEmoticonTab> tabs = module.getEmoticonTabs();
        extension.addEmoticonTabs(tabs, tag);
        if (tabs != null && !tabs.isEmpty()) {
            extension.selectTab(tabs.get(0));
        }
    }

    public RongExtension getExtension() {
        return extension;
    }

    public LinearLayout getMessageList() {
        return messageList;
    }

    public CharSequence getSummary() {
        return summary.getText();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void showMessage(Message message) {
        MessageContent content = message.getContent();
        // The provider is picked by the content's runtime class; the raw provider type is why the
        // unchecked warnings are suppressed.
        IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(content.getClass());
        View row = provider.newView(this, messageList);
        // The current child count becomes the row's position, so the first message binds at 0 and
        // the next at 1.
        provider.bindView(row, messageList.getChildCount(), content, new UIMessage(message));
        messageList.addView(row);
        summary.setText(provider.getContentSummary(content));
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate's attach and clears the global RongIM listener so it no longer posts to
        // this finished activity.
        module.onDetachedFromExtension();
        RongIM.getInstance().setOnMessageListener(null);
        super.onDestroy();
    }
}
