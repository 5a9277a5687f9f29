/*
 * Maps a friend icon to "friend_" plus its lowercase constant name, or to null for UNKNOWN_ICON.
 */
package app.battle;

import java.util.Locale;

import app.proto.CaptchaProto.FriendEntry.Icon;

public class FriendIconNames {
   public static String getFriendIconName(Icon icon) {
      if(icon == Icon.UNKNOWN_ICON) {
         return null;
      }
   
      return "friend_" + icon.name().toLowerCase(Locale.ROOT);
   }
}
