// Stands in for the game servers' storage of the account actions: each account's payments, coin
// history and premium, and the coupons that can be claimed, kept in memory beside the Store.
package server;

import app.proto.BenefitTemplate.Kind.BenefitType;
import app.proto.BenefitTemplate.Payment;
import app.proto.HomeScreen.CoinsHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the account actions keep per account. All methods are synchronized: each client has its
 * own thread.
 */
public class AccountRecords {

    private final Map<Long, Payments> payments = new HashMap<>();
    private final Map<Long, List<CoinsHistory.Entry>> history = new HashMap<>();
    private final Map<String, BenefitType> coupons = new HashMap<>();
    private final Map<Long, Premium> premiums = new HashMap<>();
    private long nextPaymentId = 1;

    /**
     * An account's premium: its tier and when it ends, in seconds since the epoch (0 for never
     * bought).
     */
    public static class Premium {
        private final app.proto.Premium.Tier.PremiumState type;
        private final long expirySeconds;

        public Premium(app.proto.Premium.Tier.PremiumState type, long expirySeconds) {
            this.type = type;
            this.expirySeconds = expirySeconds;
        }

        public app.proto.Premium.Tier.PremiumState getType() {
            return type;
        }

        public long getExpirySeconds() {
            return expirySeconds;
        }
    }

    public synchronized Premium getPremium(Store.Account account) {
        return premiums.getOrDefault(account.getId(), new Premium(app.proto.Premium.Tier.PremiumState.DEFAULT, 0));
    }

    public synchronized void setPremium(Store.Account account, Premium premium) {
        premiums.put(account.getId(), premium);
    }

    /**
     * The account's pending payment and the one before, as the payments list shows them.
     */
    public static class Payments {
        private Payment pending;
        private Payment previous;
        private long pendingId;
        private long pendingCreatedMillis;

        public Payment getPending() {
            return pending;
        }

        public Payment getPrevious() {
            return previous;
        }

        public long getPendingId() {
            return pendingId;
        }

        public long getPendingCreatedMillis() {
            return pendingCreatedMillis;
        }
    }

    public synchronized Payments getPayments(Store.Account account) {
        return payments.computeIfAbsent(account.getId(), id -> new Payments());
    }

    /**
     * Keeps a new pending payment for the account, or answers false when one is pending already.
     */
    public synchronized boolean addPendingPayment(Store.Account account, Payment payment) {
        Payments kept = getPayments(account);
        if (kept.pending != null) {
            return false;
        }
        kept.pending = payment;
        kept.pendingId = nextPaymentId++;
        kept.pendingCreatedMillis = System.currentTimeMillis();
        return true;
    }

    /**
     * Cancels the account's pending payment, which becomes its previous one; false when none is
     * pending.
     */
    public synchronized boolean cancelPendingPayment(Store.Account account) {
        Payments kept = getPayments(account);
        if (kept.pending == null) {
            return false;
        }
        kept.previous = kept.pending.toBuilder().setStatus(Payment.Status.CANCELLED).build();
        kept.pending = null;
        return true;
    }

    /**
     * Records a change of the account's coins; the newest entry comes first.
     */
    public synchronized void addHistory(Store.Account account, CoinsHistory.Entry entry) {
        history.computeIfAbsent(account.getId(), id -> new ArrayList<>()).add(0, entry);
    }

    public synchronized List<CoinsHistory.Entry> getHistory(Store.Account account) {
        return new ArrayList<>(history.getOrDefault(account.getId(), List.of()));
    }

    /**
     * A coupon that one claim may use up.
     */
    public synchronized void addCoupon(String code, BenefitType benefit) {
        coupons.put(code, benefit);
    }

    /**
     * Uses up the coupon, answering its benefit, or null for a code that is unknown or used.
     */
    public synchronized BenefitType claimCoupon(String code) {
        return coupons.remove(code);
    }
}
