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
    private final Map<Long, List<Referral>> referrals = new HashMap<>();
    private final Map<Long, Long> deletionSeconds = new HashMap<>();
    private final Map<Long, Long> promotionEnds = new HashMap<>();
    private final Map<Long, Integer> premiumPrizes = new HashMap<>();
    private long nextPaymentId = 1;
    private int nextReferralId = 1;

    /**
     * An account that named another's referral code at sign-up.
     */
    public static class Referral {
        private final int id;
        private final Store.Account account;
        private final long createdSeconds = System.currentTimeMillis() / 1000;
        private boolean claimed;

        Referral(int id, Store.Account account) {
            this.id = id;
            this.account = account;
        }

        /** When the account was referred, in seconds since the epoch. */
        public long getCreatedSeconds() {
            return createdSeconds;
        }

        public int getId() {
            return id;
        }

        /** The referred account. */
        public Store.Account getAccount() {
            return account;
        }

        public boolean isClaimed() {
            return claimed;
        }
    }

    /**
     * The referral code of an account, which a new account names as its referral tag.
     */
    public static String referralCode(Store.Account account) {
        return "ref" + account.getId();
    }

    public synchronized void addReferral(Store.Account referrer, Store.Account referred) {
        referrals.computeIfAbsent(referrer.getId(), id -> new ArrayList<>())
                .add(new Referral(nextReferralId++, referred));
    }

    public synchronized List<Referral> getReferrals(Store.Account referrer) {
        return new ArrayList<>(referrals.getOrDefault(referrer.getId(), List.of()));
    }

    /**
     * Whether another account referred this one at sign-up.
     */
    public synchronized boolean isReferred(Store.Account account) {
        for (List<Referral> kept : referrals.values()) {
            for (Referral referral : kept) {
                if (referral.account == account) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Marks the referral claimed; false for an unknown or claimed one.
     */
    public synchronized boolean claimReferral(Store.Account referrer, int id) {
        for (Referral referral : getReferrals(referrer)) {
            if (referral.id == id && !referral.claimed) {
                referral.claimed = true;
                return true;
            }
        }
        return false;
    }

    public synchronized boolean removeReferral(Store.Account referrer, int id) {
        List<Referral> kept = referrals.getOrDefault(referrer.getId(), new ArrayList<>());
        return kept.removeIf(referral -> referral.id == id);
    }

    /**
     * When the account is deleted, in seconds since the epoch; 0 while no deletion is scheduled.
     */
    public synchronized long getDeletionSeconds(Store.Account account) {
        return deletionSeconds.getOrDefault(account.getId(), 0L);
    }

    public synchronized void setDeletionSeconds(Store.Account account, long seconds) {
        deletionSeconds.put(account.getId(), seconds);
    }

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
        private int completed;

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

        /** The payments that the store completed. */
        public int getCompleted() {
            return completed;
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
        return closePendingPayment(account, Payment.Status.CANCELLED);
    }

    /**
     * The store paid the account's pending payment, which becomes its previous one; false when
     * none is pending. The store stand-in never pays one: only a test does.
     */
    public synchronized boolean completePendingPayment(Store.Account account) {
        return closePendingPayment(account, Payment.Status.COMPLETED);
    }

    private boolean closePendingPayment(Store.Account account, Payment.Status status) {
        Payments kept = getPayments(account);
        if (kept.pending == null) {
            return false;
        }
        kept.previous = kept.pending.toBuilder().setStatus(status).build();
        kept.pending = null;
        if (status == Payment.Status.COMPLETED) {
            kept.completed++;
        }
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

    /**
     * When the account's premium promotion offer ends, in seconds since the epoch; 0: none.
     */
    public synchronized long getPromotionEndSeconds(Store.Account account) {
        return promotionEnds.getOrDefault(account.getId(), 0L);
    }

    public synchronized void setPromotionEndSeconds(Store.Account account, long seconds) {
        promotionEnds.put(account.getId(), seconds);
    }

    /**
     * The premium prizes that the account may still claim.
     */
    public synchronized int getPremiumPrizes(Store.Account account) {
        return premiumPrizes.getOrDefault(account.getId(), 0);
    }

    public synchronized void setPremiumPrizes(Store.Account account, int prizes) {
        premiumPrizes.put(account.getId(), prizes);
    }
}
