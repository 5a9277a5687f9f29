// Stands in for the game world server's mail: the mails each character received at a mailbox,
// with who sent them, when and their message; a mail carries gold, shop coins and backpack items
// from its sender to its recipient. It answers a mail sent and the mail history from what it keeps.
package server;

import app.data.GameDataProto.EntityDefinition;
import app.loaders.DataFile;
import app.proto.CaptchaProto;
import app.proto.ClientMessage;
import app.proto.ItemProto.ItemStack;
import app.proto.ServerProto;
import app.client.Fees;

import com.badlogic.gdx.files.FileHandle;

import proto.SyncProto;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Mails by recipient name. Sending takes the gold and the mail's fee (a tenth of the gold, as the
 * client's Fees tells) from the sender's gold, the shop coins from its account's balance and the
 * items from its backpack; the recipient gets the gold, the coins and the items in its bank. A
 * recipient that takes mail from friends only (its settings) refuses any other sender, and a full
 * mailbox (the mailbox tile's mail_limit) any mail.
 */
public class MailService {

    private final Store store;
    private final Map<String, List<CaptchaProto.MailEntry>> mails = new ConcurrentHashMap<>();
    /** How many mails a mailbox keeps: the mailbox tile's mail_limit in data/tiles.data. */
    private int limit = Integer.MAX_VALUE;

    MailService(Store store) {
        this.store = store;
        for (EntityDefinition tile : DataFile.read(new FileHandle(new File(WorldMap.DATA, "tiles.data")),
                EntityDefinition.getDefaultInstance())) {
            limit = tile.hasMailLimit() ? tile.getMailLimit() : limit;
        }
    }

    /** The mails the character received, oldest first. */
    public synchronized List<CaptchaProto.MailEntry> mailsOf(String character) {
        return mails.computeIfAbsent(character, name -> new ArrayList<>());
    }

    /**
     * The client takes the gold, fee, coins and items off its own count when the mail is sent.
     *
     * @return false when the message is neither a mail nor the mail history query
     */
    public boolean handle(Connection connection, ClientMessage.ActionMessage message) throws IOException {
        Store.Character sender = connection.getCharacter();
        if (sender == null || !message.hasSettingsUpdate()) {
            return false;
        }
        CaptchaProto.SettingsUpdate update = message.getSettingsUpdate();
        SyncProto.MailResult.Builder answer = SyncProto.MailResult.newBuilder();
        if (update.hasQuery()) {
            answer.setStatus(SyncProto.MailResult.MailStatus.newBuilder().addAllMails(mailsOf(sender.getName())));
        } else if (update.hasMailAction()) {
            answer.setSendResult(SyncProto.MailResult.MailSendResult.newBuilder().setCode(send(connection,
                    update.getMailAction().getMail())));
        } else {
            return false;
        }
        connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                .setSync(SyncProto.SyncMessage.newBuilder().setMailResult(answer))).build());
        return true;
    }

    private synchronized SyncProto.MailResult.MailSendResult.ErrorCode send(Connection connection,
            CaptchaProto.MailAction.Mail mail) {
        Store.Character sender = connection.getCharacter();
        Store.Character recipient = store.findCharacter(mail.getRecipient());
        if (recipient == null || recipient.getSettings().getMailFromFriendsOnly()
                && !store.getFriends().friendsOf(recipient.getName()).containsKey(sender.getName())) {
            return SyncProto.MailResult.MailSendResult.ErrorCode.PLAYER_DOES_NOT_EXIST_OR_IS_NOT_ACCEPTING_MAIL;
        }
        if (mailsOf(recipient.getName()).size() >= limit) {
            return SyncProto.MailResult.MailSendResult.ErrorCode.TOO_MANY_MAILS;
        }
        long gold = mail.getGold();
        long goldTaken = gold + Fees.mailFee(gold);
        TreeMap<Integer, ItemStack> backpack = sender.getItems().backpack;
        synchronized (sender.getItems()) {
            for (ItemStack item : mail.getItems().getItemList()) {
                ItemStack stack = backpack.get(item.getInstanceId());
                if (stack == null || stack.getItemId() != item.getItemId() || stack.getCount() < item.getCount()) {
                    return SyncProto.MailResult.MailSendResult.ErrorCode.OTHER_ERROR;
                }
            }
            if (goldTaken > sender.getGold()
                    || mail.getShopCoins() > 0 && !store.spendCoins(connection.getAccount(), mail.getShopCoins())) {
                return SyncProto.MailResult.MailSendResult.ErrorCode.OTHER_ERROR;
            }
            sender.setGold(sender.getGold() - goldTaken);
            recipient.setGold(recipient.getGold() + gold);
            store.addCoins(store.accountOf(recipient), mail.getShopCoins());
            for (ItemStack item : mail.getItems().getItemList()) {
                ItemStack stack = backpack.remove(item.getInstanceId());
                if (stack.getCount() > item.getCount()) {
                    InventoryService.put(backpack, stack.getSlot(),
                            stack.toBuilder().setCount(stack.getCount() - item.getCount()).build());
                }
                synchronized (recipient.getItems()) {
                    Map<Integer, ItemStack> bank = recipient.getItems().getBank();
                    int slot = 0;
                    while (bank.containsKey(slot)) {
                        slot++;
                    }
                    bank.put(slot, stack.toBuilder().setCount(item.getCount()).setSlot(slot).setInstanceId(slot).build());
                }
            }
        }
        mailsOf(recipient.getName()).add(CaptchaProto.MailEntry.newBuilder()
                .setTimestamp(System.currentTimeMillis()).setSender(sender.getName())
                .setSubject(mail.getMessage()).build());
        return SyncProto.MailResult.MailSendResult.ErrorCode.SUCCESSFUL;
    }
}
