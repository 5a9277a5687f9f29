/*
 * Static helpers for guild roles: ranking roles, finding a member's role by name, resolving a
 * role's display name, and testing whether the current player is leader or vice leader of their
 * guild.
 */
package app.battle;

import com.badlogic.gdx.utils.Array;

import app.client.ProtoTypeLabelLoader;

import app.world.GameWorld;

import app.proto.GuildMessages.GuildData;
import app.proto.GuildMessages.GuildData.Guild.GuildMember;
import app.proto.GuildMessages.Roles.GuildRole;

import app.state.Guild;

public class GuildRoles {
   /**
    * A role's index in this array is the rank compareRoles uses, lowest first.
    */
   static final Array<GuildRole> roleOrder = Array.with(GuildRole.UNKNOWN, GuildRole.MEMBER, GuildRole.SEASONED_MEMBER, GuildRole.SENIOR_MEMBER, GuildRole.VICE_LEADER, GuildRole.LEADER);

   /**
    * Negative when left ranks below right; a role absent from roleOrder gets index -1 and ranks
    * below UNKNOWN.
    */
   public static int compareRoles(GuildRole left, GuildRole right) {
      return roleOrder.indexOf(left, true) - roleOrder.indexOf(right, true);
   }

   /**
    * The first member whose name matches exactly wins; no match yields UNKNOWN.
    */
   public static GuildRole findRoleByName(GuildData.Guild guild, String playerName) {
      for(GuildMember member : guild.getMembersList()) {
         if(!member.getName().equals(playerName)) {
            continue;
         }
         return member.getRole();
      }
      return GuildRole.UNKNOWN;
   }

   /**
    * A name from the guild's own role entries overrides the default label from roleLabels.
    */
   public static String getRoleName(ProtoTypeLabelLoader roleLabels, GuildRole role, GuildData.Guild guild) {
      for(int index = 0; index < guild.getRoleEntryCount(); index++) {
         GuildData.Guild.RoleEntry roleEntry = guild.getRoleEntry(index);
         if(roleEntry.getRole() == role) {
            return roleEntry.getName();
         }
      }
      return roleLabels.getLabel(role);
   }

   public static boolean isLeader(GameWorld player) {
      String role = player.getPlayer().getName();
      String playerGuild = player.getPlayer().getGuildName();
      Guild guild = player.getGuild();
      String guildName = guild.getGuildInfo().getName();
      // Roles are read only when the loaded guild info's name equals the player's guild name;
      // otherwise the result is false.
      if(!playerGuild.equals(guildName)) {
         return false;
      }
      return findRoleByName(guild.getGuildInfo(), role) == GuildRole.LEADER;
   }

   public static boolean isViceLeader(GameWorld player) {
      String role = player.getPlayer().getName();
      String playerGuild = player.getPlayer().getGuildName();
      Guild guild = player.getGuild();
      String guildName = guild.getGuildInfo().getName();
      if(!playerGuild.equals(guildName)) {
         return false;
      }
      // Matches VICE_LEADER exactly, so a leader returns false here.
      return findRoleByName(guild.getGuildInfo(), role) == GuildRole.VICE_LEADER;
   }
}
