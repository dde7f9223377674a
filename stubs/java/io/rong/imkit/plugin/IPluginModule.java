// Stand-in for the IM kit (io.rong.*), which can't be had here: a plug-in of the extension panel.
package io.rong.imkit.plugin;

public interface IPluginModule {
}
