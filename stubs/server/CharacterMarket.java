// Stands in for the account server's character market: characters listed for sale by their
// accounts, bids paid from the bidder's coins (and given back when outbid or cancelled), instant
// buys that move the character to the buyer's account, withdrawals and the listing tax, answered
// from the Store.
package server;

import app.crypto.CryptoCodec;
import app.proto.MarketMessage.Bid;
import app.proto.PaymentTypeInfo.CharacterInfo;
import app.proto.MarketMessage.BidsResponse;
import app.proto.MarketMessage.CancelBidRequest;
import app.proto.MarketMessage.CancelBidResponse;
import app.proto.MarketMessage.CharacterDetails;
import app.proto.MarketMessage.CharacterListing;
import app.proto.MarketMessage.DetailsResponse;
import app.proto.MarketMessage.ListingRequest;
import app.proto.MarketMessage.MarketListing;
import app.proto.MarketMessage.MarketReply;
import app.proto.MarketMessage.MarketRequest;
import app.proto.MarketMessage.MarketResponse;
import app.proto.MarketMessage.MarketResult;
import app.proto.MarketMessage.PlaceBidRequest;
import app.proto.MarketMessage.PlaceBidResponse;
import app.proto.MarketMessage.ProfileData;
import app.proto.MarketMessage.RemoveResponse;
import app.proto.ServerMessage.Response;

import com.google.protobuf.ByteString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The character market of the stand-in account server.
 */
public class CharacterMarket {

    /** The coins that listing a character costs, as SellCharacterScreen checks them. */
    static final long LISTING_TAX = 50;
    /** How long a listing runs. */
    static final long LISTING_DAYS = 7;
    /** The listings of one page. */
    static final int PAGE_SIZE = 10;

    private final Store store;
    private final Map<String, Listing> listings = new LinkedHashMap<>();

    /**
     * A listed character and its auction.
     */
    public static class Listing {
        private final Store.Account seller;
        private final Store.Character character;
        private final long instantPrice;
        private final long endSeconds;
        private long currentBid;
        private Store.Account bidder;

        Listing(Store.Account seller, Store.Character character, long minimumPrice, long instantPrice,
                long endSeconds) {
            this.seller = seller;
            this.character = character;
            this.currentBid = minimumPrice;
            this.instantPrice = instantPrice;
            this.endSeconds = endSeconds;
        }

        public long getCurrentBid() {
            return currentBid;
        }

        public Store.Account getBidder() {
            return bidder;
        }

        /** The least a new bid may offer: the minimum price, or a tenth over the highest bid. */
        long minimumBid() {
            return bidder == null ? currentBid : currentBid * 11 / 10;
        }

        /**
         * What withdrawing the listing or cancelling a bid costs: 50 coins with an hour or more
         * left, 500 in the last hour, or a tenth of the highest bid when that is more.
         */
        long fee() {
            long secondsLeft = endSeconds - TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            return Math.max(secondsLeft >= TimeUnit.HOURS.toSeconds(1) ? 50 : 500, currentBid / 10);
        }
    }

    public CharacterMarket(Store store) {
        this.store = store;
    }

    /**
     * Lists one of the seller's characters, as the sell screen does: the listing tax is paid from
     * the seller's coins.
     */
    public synchronized Listing list(Store.Account seller, Store.Character character, long minimumPrice,
            long instantPrice) {
        Listing listing = new Listing(seller, character, minimumPrice, instantPrice,
                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + TimeUnit.DAYS.toSeconds(LISTING_DAYS));
        listings.put(character.getName(), listing);
        return listing;
    }

    /**
     * Places a bid as the details screen does; false when the bid is refused.
     */
    public synchronized boolean bid(Store.Account bidder, String characterName, long price) {
        return placeBid(bidder, PlaceBidRequest.newBuilder().setCharacterName(characterName).setPrice(price).build())
                .getStatus() == PlaceBidResponse.Status.SUCCESSFUL;
    }

    public synchronized Listing getListing(String characterName) {
        return listings.get(characterName);
    }

    public void handle(Connection connection, MarketRequest request) throws IOException {
        CryptoCodec codec = connection.getCodec();
        MarketReply.Builder reply = MarketReply.newBuilder();
        synchronized (this) {
            switch (request.getRequestCase()) {
                case LISTING_QUERY:
                    reply.setType(MarketReply.Type.LIST_CHARACTER_MARKET)
                            .setListingResponse(listingPage(accountFor(codec, request.getListingQuery().getPayload()),
                                    request.getListingQuery().getPage()));
                    break;
                case AUTH:
                    reply.setType(MarketReply.Type.GET_CHARACTER_MARKET_OWN_BIDS)
                            .setBidsResponse(ownBids(accountFor(codec, request.getAuth().getToken())));
                    break;
                case LISTING:
                    reply.setType(MarketReply.Type.ADD_PLAYER_TO_CHARACTER_MARKET)
                            .setResult(addListing(accountFor(codec, request.getListing().getSignature()),
                                    request.getListing()));
                    break;
                case DETAILS:
                    reply.setType(MarketReply.Type.GET_CHARACTER_MARKET_FULL_DETAILS)
                            .setDetails(details(accountFor(codec, request.getDetails().getToken()),
                                    request.getDetails().getCharacterName()));
                    break;
                case PLACE_BID:
                    reply.setType(MarketReply.Type.PLACE_BID_ON_CHARACTER_MARKET)
                            .setPlaceBid(placeBid(accountFor(codec, request.getPlaceBid().getToken()),
                                    request.getPlaceBid()));
                    break;
                case REMOVE:
                    reply.setType(MarketReply.Type.REMOVE_FROM_CHARACTER_MARKET)
                            .setRemove(remove(accountFor(codec, request.getRemove().getToken()),
                                    request.getRemove().getCharacterName(), request.getRemove().getPrice()));
                    break;
                case CANCEL_BID:
                    reply.setType(MarketReply.Type.CANCEL_BID_ON_CHARACTER_MARKET)
                            .setCancelBid(cancelBid(accountFor(codec, request.getCancelBid().getToken()),
                                    request.getCancelBid()));
                    break;
                default:
                    return;
            }
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.CHARACTER_MARKET)
                .setMarketResponse(reply)
                .build());
    }

    private Store.Account accountFor(CryptoCodec codec, ByteString token) {
        try {
            return store.accountForLoginKey(codec.decrypt(token.toByteArray()));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private MarketListing auction(Listing listing, Store.Account viewer) {
        MarketListing.Builder auction = MarketListing.newBuilder()
                .setCurrentBid(listing.currentBid)
                .setInstantBid(listing.instantPrice)
                .setEndTime(listing.endSeconds)
                .setOwnBid(listing.bidder != null && listing.bidder == viewer);
        if (listing.bidder != null) {
            auction.setBuyer(listing.bidder.getEmail());
        }
        return auction.build();
    }

    /**
     * A bought character as the players list shows it.
     */
    private static CharacterInfo characterInfo(Store.Character character) {
        CharacterInfo.Builder info = CharacterInfo.newBuilder()
                .setName(character.getName())
                .setLevel(character.getLevel())
                .setExperience(AccountActions.experienceOf(character.getLevel()))
                .setVocation(character.getVocation());
        Store.World world = character.getWorld();
        if (world != null) {
            info.setHost(world.getHost())
                    .setPort(world.getPort())
                    .setServerId(world.getIndex())
                    .setServer(world.getName())
                    .setOpenPvp(world.isPvp());
        }
        return info.build();
    }

    private static String serverOf(Store.Character character) {
        return character.getWorld() == null ? "" : character.getWorld().getName();
    }

    private MarketResponse listingPage(Store.Account account, int page) {
        if (account == null) {
            return MarketResponse.newBuilder().setStatus(MarketResponse.Status.OUT_OF_SYNC).build();
        }
        List<Listing> all = new ArrayList<>(listings.values());
        MarketResponse.Builder response = MarketResponse.newBuilder()
                .setStatus(MarketResponse.Status.SUCCESSFUL)
                .setPageCount(Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        for (int i = page * PAGE_SIZE; i >= 0 && i < all.size() && i < (page + 1) * PAGE_SIZE; i++) {
            Listing listing = all.get(i);
            response.addListings(CharacterListing.newBuilder()
                    .setName(listing.character.getName())
                    .setLevel(AccountActions.experienceOf(listing.character.getLevel()))
                    .setVocation(listing.character.getVocation())
                    .setServer(serverOf(listing.character))
                    .setListing(auction(listing, account)));
        }
        return response.build();
    }

    private BidsResponse ownBids(Store.Account account) {
        if (account == null) {
            return BidsResponse.newBuilder().setStatus(BidsResponse.Status.OUT_OF_SYNC).build();
        }
        BidsResponse.Builder response = BidsResponse.newBuilder().setStatus(BidsResponse.Status.SUCCESSFUL);
        for (Listing listing : listings.values()) {
            if (listing.bidder == account) {
                response.addBids(Bid.newBuilder()
                        .setCharacterName(listing.character.getName())
                        .setItem(auction(listing, account)));
            }
        }
        return response.build();
    }

    /**
     * The signature field carries the seller's login key. A character that is not the seller's,
     * or is listed already, a minimum price below 1, an instant price at or below it, or too few
     * coins for the tax answer OUT_OF_SYNC.
     */
    private MarketResult addListing(Store.Account seller, ListingRequest request) {
        Store.Character character = seller == null ? null : seller.getCharacter(request.getCharacterName());
        if (character == null || listings.containsKey(character.getName()) || request.getBuyPrice() < 1
                || (request.getInstantBuyPrice() != 0 && request.getInstantBuyPrice() <= request.getBuyPrice())
                || !store.spendCoins(seller, LISTING_TAX)) {
            return MarketResult.newBuilder().setStatus(MarketResult.Status.OUT_OF_SYNC).build();
        }
        list(seller, character, request.getBuyPrice(), request.getInstantBuyPrice());
        return MarketResult.newBuilder().setStatus(MarketResult.Status.SUCCESSFUL).build();
    }

    /**
     * The details request names the character in its login key field. Only a listed character
     * has details; its seller cannot bid on it.
     */
    private DetailsResponse details(Store.Account account, String characterName) {
        Listing listing = listings.get(characterName);
        if (account == null || listing == null) {
            return DetailsResponse.newBuilder().setStatus(DetailsResponse.Status.OUT_OF_SYNC).build();
        }
        return DetailsResponse.newBuilder()
                .setStatus(DetailsResponse.Status.SUCCESSFUL)
                .setCanBid(listing.seller != account)
                .setProfile(ProfileData.newBuilder()
                        .setCharacter(CharacterDetails.newBuilder()
                                .setName(listing.character.getName())
                                .setExperience(AccountActions.experienceOf(listing.character.getLevel()))
                                .setServer(serverOf(listing.character))
                                .setVocation(listing.character.getVocation())
                                .setListing(auction(listing, account))))
                .build();
    }

    /**
     * A bid from the least the listing takes up to below its instant price is paid at once from
     * the bidder's coins, and the bid it beats is given back. A bid of the instant price buys the
     * character: it moves to the buyer's account and the seller gets the coins. The seller's own
     * bids, bids below the least or above the instant price, and too few coins answer OUT_OF_SYNC.
     */
    private PlaceBidResponse placeBid(Store.Account bidder, PlaceBidRequest request) {
        Listing listing = listings.get(request.getCharacterName());
        long price = request.getPrice();
        boolean buy = listing != null && listing.instantPrice > 0 && price == listing.instantPrice;
        if (bidder == null || listing == null || listing.seller == bidder
                || (!buy && (price < listing.minimumBid() || (listing.instantPrice > 0 && price > listing.instantPrice)))
                || !store.spendCoins(bidder, price)) {
            return PlaceBidResponse.newBuilder().setStatus(PlaceBidResponse.Status.OUT_OF_SYNC).build();
        }
        if (listing.bidder != null) {
            store.addCoins(listing.bidder, listing.currentBid);
        }
        if (!buy) {
            listing.currentBid = price;
            listing.bidder = bidder;
            return PlaceBidResponse.newBuilder().setStatus(PlaceBidResponse.Status.SUCCESSFUL).build();
        }
        listings.remove(listing.character.getName());
        store.addCoins(listing.seller, price);
        store.moveCharacter(listing.seller, bidder, listing.character);
        return PlaceBidResponse.newBuilder()
                .setStatus(PlaceBidResponse.Status.SUCCESSFUL)
                .setBuy(true)
                .setCharacter(characterInfo(listing.character))
                .build();
    }

    /**
     * The seller withdraws the listing for its fee; the highest bid is given back.
     */
    private RemoveResponse remove(Store.Account seller, String characterName, long fee) {
        Listing listing = listings.get(characterName);
        if (seller == null || listing == null || listing.seller != seller || fee != listing.fee()
                || !store.spendCoins(seller, fee)) {
            return RemoveResponse.newBuilder().setStatus(RemoveResponse.Status.OUT_OF_SYNC).build();
        }
        if (listing.bidder != null) {
            store.addCoins(listing.bidder, listing.currentBid);
        }
        listings.remove(characterName);
        return RemoveResponse.newBuilder().setStatus(RemoveResponse.Status.SUCCESSFUL).build();
    }

    /**
     * The highest bidder takes the bid back for the fee; the listing returns to its minimum price,
     * which the stand-in keeps as the cancelled bid.
     */
    private CancelBidResponse cancelBid(Store.Account bidder, CancelBidRequest request) {
        Listing listing = listings.get(request.getCharacterName());
        if (bidder == null || listing == null || listing.bidder != bidder || request.getPrice() != listing.fee()
                || !store.spendCoins(bidder, request.getPrice())) {
            return CancelBidResponse.newBuilder().setStatus(CancelBidResponse.Status.OUT_OF_SYNC).build();
        }
        store.addCoins(bidder, listing.currentBid);
        listing.bidder = null;
        return CancelBidResponse.newBuilder().setStatus(CancelBidResponse.Status.SUCCESSFUL).build();
    }
}
