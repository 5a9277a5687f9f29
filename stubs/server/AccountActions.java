// Stands in for the account server's side of the account actions: payments (the store's purchase
// is never paid here, so a payment stays pending until it is cancelled), the price of a coin
// package, the coin history, coupons, premium bought with coins or through the premium promotion,
// premium prizes, referrals and the account's deletion, answered from the Store and its AccountRecords.
package server;

import app.crypto.CryptoCodec;
import app.proto.AccountProto.AddPremiumPromotion;
import app.proto.AccountProto.PromotionResult;
import app.proto.BenefitTemplate.BenefitData;
import app.proto.BenefitTemplate.ClaimRequest;
import app.proto.BenefitTemplate.ClaimResponse;
import app.data.PetCatalog.PetDefinition;
import app.loaders.DataFile;
import app.proto.PetData.MountTemplate;
import app.proto.BenefitTemplate.CancelPaymentRequest;
import app.proto.BenefitTemplate.CancelResponse;
import app.proto.BenefitTemplate.ClaimCouponRequest;
import app.proto.BenefitTemplate.ClaimCouponResponse;
import app.client.CoinMath;
import app.client.RewardCalculator;
import app.proto.ReferralProto.ReferralEntry;
import app.proto.ServerMessage.ClaimReferralRequest;
import app.proto.ServerMessage.ClaimReferralResponse;
import app.proto.ServerMessage.CreateAccountRequest;
import app.proto.ServerMessage.DeleteAccountRequest;
import app.proto.ServerMessage.DeleteReferralRequest;
import app.proto.ServerMessage.DeleteReferralResponse;
import app.proto.ServerMessage.DeleteResponse;
import app.proto.ServerMessage.GetReferralsRequest;
import app.proto.ServerMessage.GetReferralsResponse;
import app.proto.BenefitTemplate.Kind.BenefitType;
import app.proto.BenefitTemplate.Offer;
import app.proto.BenefitTemplate.PurchaseResult;
import app.proto.Premium;
import app.proto.ServerMessage.PlayersResponse;
import app.proto.BenefitTemplate.Payment;
import app.proto.BenefitTemplate.PaymentExternalId;
import app.proto.BenefitTemplate.PaymentPackage.PackageType;
import app.proto.BenefitTemplate.PaymentsRequest;
import app.proto.BenefitTemplate.PaymentsResponse;
import app.proto.ClientMessage;
import app.proto.HomeScreen.CoinsHistory;
import app.proto.HomeScreen.CreatePaymentRequest;
import app.proto.HomeScreen.CreatePaymentResponse;
import app.proto.HomeScreen.TransferableCoinsRequest;
import app.proto.HomeScreen.TransferableCoinsResult;
import app.proto.ServerMessage.CoinsHistoryRequest;
import app.proto.ServerMessage.CoinsHistoryResponse;
import app.proto.ServerMessage.Response;

import com.google.protobuf.ByteString;

import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Answers the account actions' requests for the AccountServer.
 */
public class AccountActions {

    /** What a package of 500 coins costs, in cents of PRICE_CURRENCY. */
    static final long COINS_500_PRICE = 499;
    static final String PRICE_CURRENCY = "USD";

    /** The level from which a referral can be claimed, as the referrals screen tells it. */
    static final int REFERRAL_LEVEL = 300;
    /** The premium days that a claimed referral gives, as the referrals screen tells it. */
    static final int REFERRAL_PREMIUM_DAYS = 7;
    /** The coins that a claimed referral gives, as the referrals screen tells it. */
    static final int REFERRAL_COINS = 500;
    /** What the premium promotion costs and the premium days it gives, as its dialog tells them. */
    static final int PROMOTION_PRICE = 500;
    static final int PROMOTION_DAYS = 60;
    /** The tier whose prizes a premium prize is drawn from, as the claim screen shows them. */
    static final Premium.Tier.PremiumState PRIZE_TIER = Premium.Tier.PremiumState.GOLD;

    /** How long a deleted account can still be undeleted. */
    static final int DELETION_DAYS = 30;

    private final Store store;
    private final AccountRecords records;

    public AccountActions(Store store) {
        this.store = store;
        this.records = store.getRecords();
    }

    public void handle(Connection connection, ClientMessage message) throws IOException {
        switch (message.getRequestCase()) {
            case GET_PAYMENTS:
                getPayments(connection, message.getGetPayments());
                break;
            case CALCULATE_TRANSFERABLE_COINS:
                calculateTransferableCoins(connection, message.getCalculateTransferableCoins());
                break;
            case CREATE_PAYMENT:
                createPayment(connection, message.getCreatePayment());
                break;
            case CANCEL_PAYMENT:
                cancelPayment(connection, message.getCancelPayment());
                break;
            case COINS_HISTORY:
                coinsHistory(connection, message.getCoinsHistory());
                break;
            case CLAIM_COUPON:
                claimCoupon(connection, message.getClaimCoupon());
                break;
            case BUY_PREMIUM:
                buyPremium(connection, message.getBuyPremium());
                break;
            case GET_REFERRALS:
                getReferrals(connection, message.getGetReferrals());
                break;
            case CLAIM_REFERRAL:
                claimReferral(connection, message.getClaimReferral());
                break;
            case DELETE_REFERRAL:
                deleteReferral(connection, message.getDeleteReferral());
                break;
            case DELETE_ACCOUNT:
                deleteAccount(connection, message.getDeleteAccount());
                break;
            case ADD_PREMIUM_PROMOTION:
                addPremiumPromotion(connection, message.getAddPremiumPromotion());
                break;
            case CLAIM:
                claimPremiumPrize(connection, message.getClaim());
                break;
            default:
                break;
        }
    }

    /**
     * Adds to the players list the account's premium (its tier and end), when the account is
     * deleted (the updated time field), its completed payments and whether it was referred.
     */
    public void describeAccount(Store.Account account, PlayersResponse.Builder response) {
        AccountRecords.Premium premium = records.getPremium(account);
        response.setPremiumExpiry(premium.getExpirySeconds()).setPremiumType(premium.getType())
                .setDeletionTime(records.getDeletionSeconds(account))
                .setPromotionEnd(records.getPromotionEndSeconds(account))
                .setPremiumPrizes(records.getPremiumPrizes(account))
                .setPurchaseCount(records.getPayments(account).getCompleted())
                .setReferred(records.isReferred(account));
    }

    /**
     * A new account whose referral tag is another account's referral code becomes that account's
     * referral.
     */
    public void addReferral(Store.Account account, CreateAccountRequest request) {
        for (Store.Account referrer : store.getAccounts()) {
            if (AccountRecords.referralCode(referrer).equals(request.getReferralInfo().getTag())) {
                records.addReferral(referrer, account);
            }
        }
    }

    /**
     * The account's referral code (also known to the store as a referral tag) and its referrals,
     * each named by the referred account's first character with that character's experience.
     */
    private void getReferrals(Connection connection, GetReferralsRequest request) throws IOException {
        GetReferralsResponse.Builder response = GetReferralsResponse.newBuilder();
        Store.Account account = accountForToken(connection.getCodec(), request.getKey());
        if (account == null) {
            response.setStatus(GetReferralsResponse.Status.OUT_OF_SYNC);
        } else {
            store.addReferralTag(AccountRecords.referralCode(account));
            response.setStatus(GetReferralsResponse.Status.SUCCESSFUL)
                    .setCode(AccountRecords.referralCode(account));
            for (AccountRecords.Referral referral : records.getReferrals(account)) {
                ReferralEntry.Builder entry = response.addReferralsBuilder()
                        .setId(referral.getId())
                        .setCreatedAt(referral.getCreatedSeconds())
                        .setClaimed(referral.isClaimed());
                List<Store.Character> characters = referral.getAccount().getCharacters();
                if (!characters.isEmpty()) {
                    entry.setName(characters.get(0).getName())
                            .setExperience(experienceOf(characters.get(0).getLevel()));
                }
            }
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.GET_REFERRALS)
                .setGetReferrals(response)
                .build());
    }

    /** Where a level begins, as the players list counts it. */
    static long experienceOf(int level) {
        long experience = 0;
        for (int below = 1; below < level; below++) {
            experience += CoinMath.expForLevel(below);
        }
        return experience;
    }

    /**
     * A referral whose character has reached REFERRAL_LEVEL is claimed once, for
     * REFERRAL_PREMIUM_DAYS days of premium and REFERRAL_COINS coins.
     */
    private void claimReferral(Connection connection, ClaimReferralRequest request) throws IOException {
        ClaimReferralResponse.Builder response = ClaimReferralResponse.newBuilder();
        Store.Account account = accountForToken(connection.getCodec(), request.getKey());
        AccountRecords.Referral referral = null;
        if (account != null) {
            for (AccountRecords.Referral candidate : records.getReferrals(account)) {
                if (candidate.getId() == request.getReferralId()) {
                    referral = candidate;
                }
            }
        }
        if (referral == null || referral.getAccount().getCharacters().stream()
                        .noneMatch(character -> character.getLevel() >= REFERRAL_LEVEL)
                || !records.claimReferral(account, referral.getId())) {
            response.setStatus(ClaimReferralResponse.Status.OUT_OF_SYNC);
        } else {
            AccountRecords.Premium premium = records.getPremium(account);
            long from = Math.max(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()), premium.getExpirySeconds());
            records.setPremium(account, new AccountRecords.Premium(premium.getType(),
                    from + TimeUnit.DAYS.toSeconds(REFERRAL_PREMIUM_DAYS)));
            store.addCoins(account, REFERRAL_COINS);
            response.setStatus(ClaimReferralResponse.Status.SUCCESSFUL);
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.CLAIM_REFERRAL)
                .setClaimReferral(response)
                .build());
    }

    private void deleteReferral(Connection connection, DeleteReferralRequest request) throws IOException {
        DeleteReferralResponse.Builder response = DeleteReferralResponse.newBuilder();
        Store.Account account = accountForToken(connection.getCodec(), request.getKey());
        if (account == null || !records.removeReferral(account, request.getReferralId())) {
            response.setStatus(DeleteReferralResponse.Status.OUT_OF_SYNC);
        } else {
            response.setStatus(DeleteReferralResponse.Status.SUCCESSFUL);
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.DELETE_REFERRAL)
                .setDeleteReferral(response)
                .build());
    }

    /**
     * Deleting schedules the account's deletion DELETION_DAYS days ahead; undeleting drops the
     * schedule. Deleting a scheduled account, or undeleting one that is not, answers OUT_OF_SYNC.
     */
    private void deleteAccount(Connection connection, DeleteAccountRequest request) throws IOException {
        DeleteResponse.Builder response = DeleteResponse.newBuilder();
        Store.Account account = accountForToken(connection.getCodec(), request.getPayload());
        if (account == null || request.getUndelete() != (records.getDeletionSeconds(account) != 0)) {
            response.setStatus(DeleteResponse.Status.OUT_OF_SYNC);
        } else {
            records.setDeletionSeconds(account, request.getUndelete() ? 0
                    : TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + TimeUnit.DAYS.toSeconds(DELETION_DAYS));
            response.setStatus(DeleteResponse.Status.SUCCESSFUL);
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.DELETE_ACCOUNT)
                .setDeleteResponse(response)
                .build());
    }

    /**
     * The coins that a tier's days cost, as the offer screens show them: premium 150 coins for 7
     * days up to 6000 for a year; bronze 1000 and gold 3000 coins for 30 days, sold from 30 days.
     * No tier is on sale here.
     */
    static int premiumPrice(Premium.Tier.PremiumState type, Offer.OfferType days) {
        switch (type) {
            case BRONZE:
                return RewardCalculator.getPointValue(days);
            case GOLD:
                return RewardCalculator.getBonusPoints(days);
            default:
                return RewardCalculator.getPrice(days);
        }
    }

    /**
     * A price other than the tier's answers DISCOUNT_MISMATCH, too few coins OUT_OF_SYNC. The days
     * are added to the premium that remains, which takes the bought tier.
     */
    private void buyPremium(Connection connection, Offer request) throws IOException {
        PurchaseResult.Builder response = PurchaseResult.newBuilder();
        Store.Account account = accountForToken(connection.getCodec(), request.getToken());
        int price = premiumPrice(request.getPremiumType(), request.getOfferType());
        if (account == null || price == 0) {
            response.setStatus(PurchaseResult.Status.OUT_OF_SYNC);
        } else if (request.getPrice() != price) {
            response.setStatus(PurchaseResult.Status.DISCOUNT_MISMATCH);
        } else if (!store.spendCoins(account, price)) {
            response.setStatus(PurchaseResult.Status.OUT_OF_SYNC);
        } else {
            long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            long from = Math.max(now, records.getPremium(account).getExpirySeconds());
            records.setPremium(account, new AccountRecords.Premium(request.getPremiumType(),
                    from + TimeUnit.DAYS.toSeconds(RewardCalculator.getDays(request.getOfferType()))));
            records.addHistory(account, CoinsHistory.Entry.newBuilder()
                    .setDate(System.currentTimeMillis())
                    .setDescription(CoinsHistory.Entry.Description.newBuilder()
                            .setKey(CoinsHistory.Entry.Description.Key.ADD_PREMIUM))
                    .setTransferable(price)
                    .build());
            response.setStatus(PurchaseResult.Status.SUCCESSFUL);
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.BUY_PREMIUM)
                .setBuyPremium(response)
                .build());
    }

    private Store.Account accountForToken(CryptoCodec codec, ByteString token) {
        try {
            return store.accountForLoginKey(codec.decrypt(token.toByteArray()));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A payment goes out with its external id encrypted for this connection and its age in
     * seconds; a payment of a store app has no payment page.
     */
    private Payment forClient(CryptoCodec codec, Payment payment, long id, long createdMillis) {
        PaymentExternalId externalId = PaymentExternalId.newBuilder()
                .setPaymentUrl(payment.getProvider() == app.proto.BenefitTemplate.PaymentPackage.PaymentType.PICPAY
                        ? "https://pay.stand-in.example/payments/" + id : "")
                .build();
        return payment.toBuilder()
                .setExternalId(ByteString.copyFrom(codec.encrypt(externalId.toByteArray())))
                .setCreatedSeconds(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - createdMillis))
                .build();
    }

    /**
     * The balance and the pending and previous payments; the limit is set, so a new payment may be
     * created while none is pending.
     */
    private void getPayments(Connection connection, PaymentsRequest request) throws IOException {
        CryptoCodec codec = connection.getCodec();
        PaymentsResponse.Builder response = PaymentsResponse.newBuilder();
        Store.Account account = accountForToken(codec, request.getKey());
        if (account == null) {
            response.setResult(PaymentsResponse.Result.OUT_OF_SYNC);
        } else {
            AccountRecords.Payments payments = records.getPayments(account);
            response.setResult(PaymentsResponse.Result.SUCCESSFUL)
                    .setCoins(account.getCoins())
                    .setLimit(1);
            if (payments.getPending() != null) {
                response.setPending(forClient(codec, payments.getPending(), payments.getPendingId(),
                        payments.getPendingCreatedMillis()));
            }
            if (payments.getPrevious() != null) {
                response.setPrevious(forClient(codec, payments.getPrevious(), 0, System.currentTimeMillis()));
            }
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.GET_PAYMENTS)
                .setPayments(response)
                .build());
    }

    /**
     * The price of a package and the coins of it that can be passed on: all of them.
     */
    private void calculateTransferableCoins(Connection connection, TransferableCoinsRequest request)
            throws IOException {
        TransferableCoinsResult.Builder response = TransferableCoinsResult.newBuilder();
        if (accountForToken(connection.getCodec(), request.getToken()) == null
                || request.getProduct() != PackageType.COINS_500) {
            response.setStatus(TransferableCoinsResult.Status.OUT_OF_SYNC);
        } else {
            response.setStatus(TransferableCoinsResult.Status.SUCCESSFUL)
                    .setPrice(COINS_500_PRICE)
                    .setCurrency(PRICE_CURRENCY)
                    .setTransferableCoins(500);
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.CALCULATE_TRANSFERABLE_COINS)
                .setCalculateTransferableCoins(response)
                .build());
    }

    /**
     * A new payment stays pending until it is paid or cancelled; an account with a pending payment
     * gets no second one.
     */
    private void createPayment(Connection connection, CreatePaymentRequest request) throws IOException {
        CryptoCodec codec = connection.getCodec();
        CreatePaymentResponse.Builder response = CreatePaymentResponse.newBuilder();
        Store.Account account = accountForToken(codec, request.getPlayerId());
        Payment payment = Payment.newBuilder()
                .setProvider(request.getPaymentType())
                .setMethod(request.getPackageType())
                .setStatus(Payment.Status.PENDING)
                .build();
        if (account == null || request.getPackageType() != PackageType.COINS_500
                || !records.addPendingPayment(account, payment)) {
            response.setStatus(CreatePaymentResponse.CreatePaymentStatus.OUT_OF_SYNC);
        } else {
            AccountRecords.Payments payments = records.getPayments(account);
            response.setStatus(CreatePaymentResponse.CreatePaymentStatus.SUCCESSFUL)
                    .setExternalId(forClient(codec, payment, payments.getPendingId(),
                            payments.getPendingCreatedMillis()).getExternalId());
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.CREATE_PAYMENT)
                .setCreatePayment(response)
                .build());
    }

    /**
     * The external id field carries the account's login key; the account's pending payment is
     * cancelled.
     */
    private void cancelPayment(Connection connection, CancelPaymentRequest request) throws IOException {
        Store.Account account = accountForToken(connection.getCodec(), request.getExternalId());
        CancelResponse.Builder response = CancelResponse.newBuilder();
        if (account == null || !records.cancelPendingPayment(account)) {
            response.setStatus(CancelResponse.Status.OUT_OF_SYNC);
        } else {
            response.setStatus(CancelResponse.Status.SUCCESSFUL);
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.CANCEL_PAYMENT)
                .setCancelPayment(response)
                .build());
    }

    private void coinsHistory(Connection connection, CoinsHistoryRequest request) throws IOException {
        CoinsHistoryResponse.Builder response = CoinsHistoryResponse.newBuilder();
        Store.Account account = accountForToken(connection.getCodec(), request.getKey());
        if (account == null) {
            response.setStatus(CoinsHistoryResponse.Status.OUT_OF_SYNC);
        } else {
            response.setStatus(CoinsHistoryResponse.Status.SUCCESSFUL)
                    .setHistory(CoinsHistory.newBuilder().addAllEntries(records.getHistory(account)));
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.GET_COINS_HISTORY)
                .setCoinsHistory(response)
                .build());
    }

    /**
     * A coupon is used once; a code that is unknown or used up answers ALREADY_CLAIMED_OR_EXPIRED.
     * A coupon of 500 transferable coins adds them to the account's balance.
     */
    private void claimCoupon(Connection connection, ClaimCouponRequest request) throws IOException {
        ClaimCouponResponse.Builder response = ClaimCouponResponse.newBuilder();
        Store.Account account = store.getAdmin().accountForSignature(connection, request.getSignature());
        BenefitType benefit;
        if (account == null || account.getCharacter(request.getCharacterName()) == null) {
            response.setStatus(ClaimCouponResponse.Status.OUT_OF_SYNC);
        } else if ((benefit = records.claimCoupon(request.getCouponCode())) == null) {
            response.setStatus(ClaimCouponResponse.Status.ALREADY_CLAIMED_OR_EXPIRED);
        } else {
            if (benefit == BenefitType.TRANSFERABLE_COINS_500) {
                store.addCoins(account, 500);
                records.addHistory(account, CoinsHistory.Entry.newBuilder()
                        .setDate(System.currentTimeMillis())
                        .setEarned(true)
                        .setTransferable(500)
                        .build());
            }
            response.setStatus(ClaimCouponResponse.Status.SUCCESSFUL).setBenefit(benefit);
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.CLAIM_COUPON)
                .setClaimCoupon(response)
                .build());
    }

    /**
     * While the account's promotion runs, PROMOTION_PRICE coins add PROMOTION_DAYS days to its
     * premium and end the promotion; otherwise, or with too few coins, OUT_OF_SYNC.
     */
    private void addPremiumPromotion(Connection connection, AddPremiumPromotion request) throws IOException {
        PromotionResult.Builder response = PromotionResult.newBuilder();
        Store.Account account = store.getAdmin().accountForSignature(connection, request.getToken());
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        if (account == null || now >= records.getPromotionEndSeconds(account)
                || !store.spendCoins(account, PROMOTION_PRICE)) {
            response.setStatus(PromotionResult.Status.OUT_OF_SYNC);
        } else {
            AccountRecords.Premium premium = records.getPremium(account);
            records.setPremium(account, new AccountRecords.Premium(premium.getType(),
                    Math.max(now, premium.getExpirySeconds()) + TimeUnit.DAYS.toSeconds(PROMOTION_DAYS)));
            records.setPromotionEndSeconds(account, 0);
            records.addHistory(account, CoinsHistory.Entry.newBuilder()
                    .setDate(System.currentTimeMillis())
                    .setDescription(CoinsHistory.Entry.Description.newBuilder()
                            .setKey(CoinsHistory.Entry.Description.Key.FIRST_PREMIUM_PROMOTION))
                    .setTransferable(PROMOTION_PRICE)
                    .build());
            response.setStatus(PromotionResult.Status.SUCCESSFUL);
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.ADD_PREMIUM_WITH_PROMOTION)
                .setPromotionResult(response)
                .build());
    }

    /**
     * One of the account's premium prizes, for one of its characters: a mount or pet of the game
     * data that PRIZE_TIER allows and the character does not own yet, drawn at random and added to
     * what the character owns. No prize left, or nothing left to draw, answers OUT_OF_SYNC.
     */
    private void claimPremiumPrize(Connection connection, ClaimRequest request) throws IOException {
        ClaimResponse.Builder response = ClaimResponse.newBuilder().setStatus(ClaimResponse.Status.OUT_OF_SYNC);
        Store.Account account = accountForToken(connection.getCodec(), request.getKey());
        Store.Character character = account == null ? null : account.getCharacter(request.getCharacterName());
        if (character != null && records.getPremiumPrizes(account) > 0) {
            CosmeticsService.Looks looks = character.getLooks();
            synchronized (looks) {
                List<ClaimResponse> prizes = new ArrayList<>();
                for (MountTemplate mount : DataFile.read(new FileHandle(new File(WorldMap.DATA, "mounts.data")),
                        MountTemplate.getDefaultInstance())) {
                    if (mount.getEnabled() && mount.getRequiredTier().getNumber() <= PRIZE_TIER.getNumber()
                            && !looks.getMounts().contains(mount.getId())) {
                        prizes.add(ClaimResponse.newBuilder().setPrizeType(BenefitType.ADD_MOUNT)
                                .setPrizeData(BenefitData.newBuilder().setMountGrant(
                                        BenefitData.MountBenefit.newBuilder().setValue(mount.getId()))).build());
                    }
                }
                for (PetDefinition pet : DataFile.read(new FileHandle(new File(WorldMap.DATA, "pets.data")),
                        PetDefinition.getDefaultInstance())) {
                    if (pet.getEnabled() && pet.getRequiredTier().getNumber() <= PRIZE_TIER.getNumber()
                            && !looks.getPets().contains(pet.getId())) {
                        prizes.add(ClaimResponse.newBuilder().setPrizeType(BenefitType.ADD_PET)
                                .setPrizeData(BenefitData.newBuilder().setPetGrant(
                                        BenefitData.PetBenefit.newBuilder().setValue(pet.getId()))).build());
                    }
                }
                if (!prizes.isEmpty()) {
                    ClaimResponse prize = prizes.get(new Random().nextInt(prizes.size()));
                    if (prize.getPrizeType() == BenefitType.ADD_MOUNT) {
                        looks.getMounts().add(prize.getPrizeData().getMountGrant().getValue());
                    } else {
                        looks.getPets().add(prize.getPrizeData().getPetGrant().getValue());
                    }
                    records.setPremiumPrizes(account, records.getPremiumPrizes(account) - 1);
                    response.mergeFrom(prize).setStatus(ClaimResponse.Status.SUCCESSFUL);
                }
            }
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.CLAIM_PREMIUM_PRIZE)
                .setClaimResponse(response)
                .build());
    }
}
