package app.hotkey;

import app.assets.Assets;

import proto.HotkeyData;

/**
 * Holds one hotkey group while its options window edits it.
 */
public interface HotkeyStore {

   HotkeyData.HotkeyGroup getGroup();

   void setGroup(HotkeyData.HotkeyGroup group);

   /**
    * Lays the group's slots out again after its size changed.
    */
   void refreshLayout(Assets assets);
}
