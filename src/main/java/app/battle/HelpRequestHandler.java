/*
 * Starts a help request for a task. It refuses with an error notification while the player has a
 * job or while a request is already stored. Otherwise it queues a settings update carrying the
 * request, stores the request on the world and feeds the chat window a HELP channel packet.
 * isTaskUnstarted reads the task's inventory count from the scene map.
 */
package app.battle;

import app.util.LocalizedStrings;
import app.model.Notification;
import app.model.Notification.NotificationType;
import app.world.GameWorld;
import app.proto.CaptchaProto;
import app.proto.ChatProto;
import app.proto.ChatProto.ChatMessage;
import app.proto.ClientMessage;
import app.proto.ItemPlacements.MapChange;
import app.context.GameContext;

public class HelpRequestHandler {
    public static void requestHelp(int taskId, GameContext context) {
        LocalizedStrings strings = new LocalizedStrings(context.getAssets(), "Status");
        GameWorld world = context.getWorld();
        // A job id of -1 means no current job; any other value blocks a new request.
        if (world.getPlayer().getJobId() != -1) {
            world.showNotification(new Notification(strings.get("alreadyLookingForHelp"), NotificationType.ERROR));
        }
        else if (world.getHelpRequest() != null) {
            world.showNotification(new Notification(strings.get("notPossible"), NotificationType.ERROR));
        }
        else {
            CaptchaProto.HelpRequest help = CaptchaProto.HelpRequest.newBuilder().setTaskId(taskId).build();
            context.getActionQueue().send(ClientMessage.ActionMessage.newBuilder()
                    .setSettingsUpdate(CaptchaProto.SettingsUpdate.newBuilder()
                            .setHelpRequest(help)).build());
            // Once stored, further calls get the notPossible error until the world's request is
            // cleared.
            world.setHelpRequest(help);
            // A packet carrying only the HELP channel type is passed to the chat window as if it
            // had arrived from the server.
            context.getWindows().getChat().onPacket(app.proto.ChatMessage.newBuilder().setChannel(ChatProto.ChatMessage.newBuilder()
                    .setType(ChatMessage.ChatMessageType.HELP)).build());
        }
    }

    public static boolean isTaskUnstarted(int taskId, GameWorld world) {
        // A task with no entry falls back to the default instance, whose count is 0, so it counts
        // as unstarted.
        MapChange.InventoryEntry inv = world.getSceneMap().get(taskId, MapChange.InventoryEntry.getDefaultInstance());
        return inv.getCount() == 0;
    }
}
