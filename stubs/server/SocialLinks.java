// Stands in for the account server's links to streaming and chat accounts (Twitch, Discord) and
// their OAuth services, which can't be reached here: the code or token that the player pastes
// stands for the linked account's login. Also keeps the Twitch drops waiting for an account and
// the social media it follows, answered from the Store.
package server;

import app.crypto.CryptoCodec;
import app.proto.BenefitTemplate.Kind.BenefitType;
import app.proto.ServerMessage.ClaimTwitchDropRequest;
import app.proto.ServerMessage.ClaimTwitchDropResponse;
import app.proto.ServerMessage.FollowSocialMediaRequest;
import app.proto.ServerMessage.FollowSocialMediaResponse;
import app.proto.ServerMessage.GetFollowedSocialMediasRequest;
import app.proto.ServerMessage.GetFollowedSocialMediasResponse;
import app.proto.ServerMessage.GetSocialAccountInfoRequest;
import app.proto.ServerMessage.GetSocialAccountInfoResponse;
import app.proto.ServerMessage.Response;
import app.proto.ServerMessage.SetSocialAccountInfoRequest;
import app.proto.ServerMessage.SetSocialAccountInfoResponse;
import app.proto.ServerMessage.SocialAccount;
import app.proto.ServerMessage.TwitchDrop;
import app.proto.SocialPackets.SocialMediaInfo;

import com.google.protobuf.ByteString;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The social links of the stand-in account server.
 */
public class SocialLinks {

    /** The coins of a drop of TRANSFERABLE_COINS_500. */
    static final int DROP_COINS = 500;
    /** The premium days that following one social medium gives, as the follow screen adds them. */
    static final int FOLLOW_PREMIUM_DAYS = 1;

    private final Store store;
    private final Map<Long, Map<SocialAccount.Provider, String>> logins = new HashMap<>();
    private final Map<Long, List<TwitchDrop>> drops = new HashMap<>();
    private final Map<Long, Set<SocialMediaInfo.Media>> followed = new HashMap<>();
    private int nextDropId = 1;

    public SocialLinks(Store store) {
        this.store = store;
    }

    public synchronized String getLogin(Store.Account account, SocialAccount.Provider provider) {
        return logins.getOrDefault(account.getId(), Map.of()).getOrDefault(provider, "");
    }

    /**
     * A drop that the account's linked Twitch account earned.
     */
    public synchronized void addDrop(Store.Account account, BenefitType benefit) {
        drops.computeIfAbsent(account.getId(), id -> new ArrayList<>())
                .add(TwitchDrop.newBuilder().setId(nextDropId++).setBenefitType(benefit).build());
    }

    public synchronized Set<SocialMediaInfo.Media> getFollowed(Store.Account account) {
        return new HashSet<>(followed.getOrDefault(account.getId(), Set.of()));
    }

    /**
     * The email field carries the login key (Discord) or the account's email (Twitch).
     */
    private Store.Account accountFor(CryptoCodec codec, ByteString field) {
        byte[] data;
        try {
            data = codec.decrypt(field.toByteArray());
        } catch (IllegalArgumentException e) {
            return null;
        }
        Store.Account account = store.accountForLoginKey(data);
        return account != null ? account : store.findAccount(new String(data, StandardCharsets.UTF_8));
    }

    private Store.Account accountForKey(CryptoCodec codec, ByteString key) {
        try {
            return store.accountForLoginKey(codec.decrypt(key.toByteArray()));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void handle(Connection connection, app.proto.ClientMessage message) throws IOException {
        CryptoCodec codec = connection.getCodec();
        Response.Builder response = Response.newBuilder();
        synchronized (this) {
            switch (message.getRequestCase()) {
                case GET_SOCIAL_ACCOUNT_INFO:
                    response.setType(Response.Type.GET_SOCIAL_ACCOUNT_INFO)
                            .setGetSocialAccountInfo(info(codec, message.getGetSocialAccountInfo()));
                    break;
                case SET_SOCIAL_ACCOUNT_INFO:
                    response.setType(Response.Type.SET_SOCIAL_ACCOUNT_INFO)
                            .setSetSocialAccountInfo(link(codec, message.getSetSocialAccountInfo()));
                    break;
                case CLAIM_TWITCH_DROP:
                    response.setType(Response.Type.CLAIM_TWITCH_DROP)
                            .setClaimTwitchDrop(claimDrop(codec, message.getClaimTwitchDrop()));
                    break;
                case FOLLOW_SOCIAL_MEDIA:
                    response.setType(Response.Type.FOLLOW_SOCIAL_MEDIA)
                            .setFollowSocialMedia(follow(codec, message.getFollowSocialMedia()));
                    break;
                case GET_FOLLOWED_SOCIAL_MEDIAS:
                    response.setType(Response.Type.GET_FOLLOWED_SOCIAL_MEDIAS)
                            .setGetFollowedSocialMedias(followedMedia(codec, message.getGetFollowedSocialMedias()));
                    break;
                default:
                    return;
            }
        }
        connection.send(response.build());
    }

    /**
     * The linked login (empty while none is linked) and, for Twitch, the drops waiting.
     */
    private GetSocialAccountInfoResponse info(CryptoCodec codec, GetSocialAccountInfoRequest request) {
        Store.Account account = accountFor(codec, request.getEmail());
        if (account == null) {
            return GetSocialAccountInfoResponse.newBuilder().setResult(GetSocialAccountInfoResponse.Result.OUT_OF_SYNC).build();
        }
        GetSocialAccountInfoResponse.Builder response = GetSocialAccountInfoResponse.newBuilder()
                .setResult(GetSocialAccountInfoResponse.Result.SUCCESSFUL)
                .setLogin(getLogin(account, request.getProvider()));
        if (request.getProvider() == SocialAccount.Provider.TWITCH) {
            response.setTwitchDrops(GetSocialAccountInfoResponse.TwitchDrops.newBuilder()
                    .addAllDrops(drops.getOrDefault(account.getId(), List.of())));
        }
        return response.build();
    }

    /**
     * A token links the login it stands for; an empty one removes the link. A login that another
     * account has linked answers ALREADY_ASSOCIATED.
     */
    private SetSocialAccountInfoResponse link(CryptoCodec codec, SetSocialAccountInfoRequest request) {
        Store.Account account = accountFor(codec, request.getEmail());
        if (account == null) {
            return SetSocialAccountInfoResponse.newBuilder().setResult(SetSocialAccountInfoResponse.Result.OUT_OF_SYNC).build();
        }
        String login = request.getToken().trim();
        for (Map.Entry<Long, Map<SocialAccount.Provider, String>> entry : logins.entrySet()) {
            if (!login.isEmpty() && entry.getKey() != account.getId()
                    && login.equals(entry.getValue().get(request.getProvider()))) {
                return SetSocialAccountInfoResponse.newBuilder()
                        .setResult(SetSocialAccountInfoResponse.Result.ALREADY_ASSOCIATED).build();
            }
        }
        Map<SocialAccount.Provider, String> links = logins.computeIfAbsent(account.getId(), id -> new HashMap<>());
        if (login.isEmpty()) {
            links.remove(request.getProvider());
        } else {
            links.put(request.getProvider(), login);
        }
        return SetSocialAccountInfoResponse.newBuilder()
                .setResult(SetSocialAccountInfoResponse.Result.SUCCESSFUL)
                .setLogin(login)
                .build();
    }

    /**
     * A drop is claimed once, for one of the account's characters; a drop of 500 transferable
     * coins adds them to the account's balance.
     */
    private ClaimTwitchDropResponse claimDrop(CryptoCodec codec, ClaimTwitchDropRequest request) {
        Store.Account account = accountFor(codec, request.getEmail());
        List<TwitchDrop> waiting = account == null ? List.of() : drops.getOrDefault(account.getId(), new ArrayList<>());
        TwitchDrop drop = null;
        for (TwitchDrop candidate : waiting) {
            if (candidate.getId() == request.getDropId()) {
                drop = candidate;
            }
        }
        if (drop == null || account.getCharacter(request.getCharacterName()) == null
                || getLogin(account, SocialAccount.Provider.TWITCH).isEmpty()) {
            return ClaimTwitchDropResponse.newBuilder().setResult(ClaimTwitchDropResponse.Result.OUT_OF_SYNC).build();
        }
        waiting.remove(drop);
        if (drop.getBenefitType() == BenefitType.TRANSFERABLE_COINS_500) {
            store.addCoins(account, DROP_COINS);
        }
        return ClaimTwitchDropResponse.newBuilder().setResult(ClaimTwitchDropResponse.Result.SUCCESSFUL).build();
    }

    /**
     * Following a medium for the first time adds FOLLOW_PREMIUM_DAYS of premium.
     */
    private FollowSocialMediaResponse follow(CryptoCodec codec, FollowSocialMediaRequest request) {
        Store.Account account = accountForKey(codec, request.getKey());
        if (account == null || request.getMedia() == SocialMediaInfo.Media.UNKNOWN
                || !followed.computeIfAbsent(account.getId(), id -> new HashSet<>()).add(request.getMedia())) {
            return FollowSocialMediaResponse.newBuilder().setStatus(FollowSocialMediaResponse.Status.OUT_OF_SYNC).build();
        }
        AccountRecords records = store.getRecords();
        AccountRecords.Premium premium = records.getPremium(account);
        long from = Math.max(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()), premium.getExpirySeconds());
        records.setPremium(account, new AccountRecords.Premium(premium.getType(),
                from + TimeUnit.DAYS.toSeconds(FOLLOW_PREMIUM_DAYS)));
        return FollowSocialMediaResponse.newBuilder().setStatus(FollowSocialMediaResponse.Status.SUCCESSFUL).build();
    }

    private GetFollowedSocialMediasResponse followedMedia(CryptoCodec codec, GetFollowedSocialMediasRequest request) {
        Store.Account account = accountForKey(codec, request.getKey());
        if (account == null) {
            return GetFollowedSocialMediasResponse.newBuilder()
                    .setStatus(GetFollowedSocialMediasResponse.Status.OUT_OF_SYNC).build();
        }
        return GetFollowedSocialMediasResponse.newBuilder()
                .setStatus(GetFollowedSocialMediasResponse.Status.SUCCESSFUL)
                .addAllMedias(getFollowed(account))
                .build();
    }
}
