package app.state;

import app.model.Notification;
import app.model.Notification.NotificationType;
import app.proto.HouseData;
import app.proto.ItemProto;
import app.world.GameWorld;

/**
 * Applies what the world server answers to the house commands: the houses' layout and the player's
 * place among them, what is known of a house, the house vault's items. The answered command's
 * pending slot is freed, and a refusal is told as a notification.
 */
public final class HouseAnswers {

    private HouseAnswers() {
    }

    public static void apply(GameWorld game, HouseData.HouseAnswer answer) {
        HouseOwnership houses = game.getHouseOwnership();
        if (answer.hasLayout()) {
            houses.setLayout(answer.getLayout());
        }
        if (answer.hasOwners()) {
            houses.setOwners(answer.getOwners());
        }
        if (answer.hasHouse()) {
            houses.getHouses().put(answer.getHouseId(), answer.getHouse());
        }
        if (answer.hasVault()) {
            houses.getVault().clear();
            for (ItemProto.ItemStack stack : answer.getVault().getItemList()) {
                houses.getVault().put(stack.getInstanceId(), stack);
            }
        }
        switch (answer.getCommand().getCommandCase()) {
            case BID:
                houses.setPendingBid(null);
                break;
            case RENT:
                // the rent is paid with the account's coins
                if (!answer.hasRefusal() && houses.getPendingRent() != null) {
                    game.getWallet().spendCoins(houses.getPendingRent().getPrice(), "house_rent");
                }
                houses.setPendingRent(null);
                break;
            case CLAIM:
                houses.setPendingClaim(null);
                break;
            case ADD_RESIDENT:
                houses.setPendingRequest(null);
                break;
            case REMOVE_RESIDENT:
                houses.setPendingRemoval(null);
                break;
            case VISIT:
                if (houses.getPendingVisits().notEmpty()) {
                    houses.getPendingVisits().removeFirst();
                }
                break;
            case UPDATE:
                houses.setPendingUpdate(null);
                break;
            default:
                break;
        }
        if (answer.hasRefusal()) {
            game.showNotification(new Notification(answer.getRefusal(), NotificationType.ERROR));
        }
    }
}
