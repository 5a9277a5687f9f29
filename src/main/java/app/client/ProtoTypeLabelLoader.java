/*
 * Tags protobuf enum constants with group names in one static table and answers the superclass's
 * isInGroup query from it. The table is built once, when the class loads. buildLabels adds every
 * constant of each listed enum type under one shared group: many types get the empty group, and
 * the rest get names such as "Flag" or "Payment". isInGroup only compares the stored group with
 * the requested one, so both constructors just forward their arguments to the superclass and add
 * no state of their own.
 */
package app.client;

import app.common.Credentials.Info.CredentialsKey;
import app.util.AdminResponseText;
import app.proto.ItemProto.ItemDefinition.ItemMode;
import game.hero.HeroProto.Hero;
import app.proto.AppearanceData.LightSpec.WorldRegion;
import app.equipment.Equipment.Placement;
import app.proto.ItemProto.ItemAttributes.ItemTier;
import app.combat.CombatModel.CombatInfo.CombatKind;
import app.combat.CombatModel.CombatInfo.FlagTarget.FlagTargetType;
import app.proto.ItemSlots.ItemSlot;
import app.proto.ServerMessage.WatchResponse.WatchStatus;
import app.proto.ServerMessage.CreatePlayerResponse.CreatePlayerStatus;
import app.proto.BoostProtocol.PlayerBoost;
import app.proto.BoostProtocol.BoostType;
import app.proto.ChatProto.ChatMessage.ChatMessageType;
import app.proto.GuildMessages.GuildLogEntry.GuildLogType;
import app.proto.GuildMessages.Roles.GuildRole;
import app.proto.ItemProto.Category.CategoryType;
import app.proto.BenefitTemplate.Offer.OfferType;
import app.proto.ModerationPackets.Ban.BanType;
import app.proto.ModerationPackets.ModerationEntry;
import app.proto.Npcs.Npc.NpcType;
import app.proto.Parties.PartyInvite.InviteStatus;
import app.proto.Parties.PartyMember.MemberRole;
import app.proto.Players.Outfit.OutfitType;
import app.proto.PlayerProto.Ranking.RankingCategory;
import app.proto.BenefitTemplate.Kind.BenefitType;
import app.proto.BenefitTemplate.ClaimResponse;
import app.proto.BenefitTemplate.Payment;
import app.proto.BenefitTemplate.PaymentPackage.PaymentType;
import app.proto.BenefitTemplate.Offer;
import app.proto.BenefitTemplate.Kind;
import app.proto.CaptchaProto.FriendEntry.FriendStatus;
import app.proto.CaptchaProto.MailEntry.MailType;
import app.proto.CaptchaProto.Report.ReportReason;
import proto.ControlState.ControlMode;
import proto.HotkeyData.HotkeySize;
import proto.TargetingData.AttackCreatureStrategy;
import proto.TargetingData.TargetFriendStrategy;
import com.badlogic.gdx.assets.AssetManager;
import com.google.protobuf.ProtocolMessageEnum;

import java.util.HashMap;
import java.util.Map;

public class ProtoTypeLabelLoader
	extends AdminResponseText
{
	/**
	 * Static and package-private, so every instance and any class in app.client reads the same
	 * map. It is filled during class initialization, before any constructor runs.
	 */
	static final Map<ProtocolMessageEnum, String> labels = ProtoTypeLabelLoader.buildLabels();
	public ProtoTypeLabelLoader(final AssetManager assets)
	{
		super(assets);
	}
	/**
	 * True only when the key was registered and its group equals value exactly. A constant of a
	 * type that was never added gets null from the map, so the result is false. Every constant of
	 * the types added with "" matches an empty value. A null value throws a NullPointerException.
	 */
	@Override
	protected boolean isInGroup(final ProtocolMessageEnum key, final String value)
	{
		return value.equals(ProtoTypeLabelLoader.labels.get(key));
	}
	/**
	 * Registers every constant of one enum type under the same group. A constant already present
	 * is overwritten, so within buildLabels the last call for a type decides its group.
	 */
	private static void putValues(final Map<ProtocolMessageEnum, String> map, final ProtocolMessageEnum[] values, final String value)
	{
		for (final ProtocolMessageEnum v : values)
		{
			map.put(v, value);
		}
	}
	/**
	 * Order matters only through that overwriting: a type listed twice keeps the group of its
	 * later entry. Protobuf enum constants are Java enum singletons, so the HashMap keys compare
	 * by identity. Constants of different types therefore never collide, even when their names
	 * match.
	 */
	private static Map<ProtocolMessageEnum, String> buildLabels()
	{
		final Map<ProtocolMessageEnum, String> labels = new HashMap<ProtocolMessageEnum, String>();
		ProtoTypeLabelLoader.putValues(labels, Hero.HeroClass.values(), "");
		ProtoTypeLabelLoader.putValues(labels, Placement.Slot.values(), "");
		ProtoTypeLabelLoader.putValues(labels, WorldRegion.values(), "");
		ProtoTypeLabelLoader.putValues(labels, OfferType.values(), "");
		ProtoTypeLabelLoader.putValues(labels, PaymentType.values(), "");
		ProtoTypeLabelLoader.putValues(labels, OutfitType.values(), "");
		ProtoTypeLabelLoader.putValues(labels, NpcType.values(), "");
		ProtoTypeLabelLoader.putValues(labels, BoostType.values(), "");
		ProtoTypeLabelLoader.putValues(labels, PlayerBoost.BoostKey.values(), "");
		ProtoTypeLabelLoader.putValues(labels, GuildRole.values(), "");
		ProtoTypeLabelLoader.putValues(labels, ControlMode.values(), "");
		ProtoTypeLabelLoader.putValues(labels, ItemTier.values(), "");
		ProtoTypeLabelLoader.putValues(labels, ItemMode.values(), "");
		ProtoTypeLabelLoader.putValues(labels, HotkeySize.values(), "");
		ProtoTypeLabelLoader.putValues(labels, CredentialsKey.values(), "");
		ProtoTypeLabelLoader.putValues(labels, AttackCreatureStrategy.values(), "");
		ProtoTypeLabelLoader.putValues(labels, CategoryType.values(), "");
		ProtoTypeLabelLoader.putValues(labels, BenefitType.values(), "");
		ProtoTypeLabelLoader.putValues(labels, ItemSlot.values(), "");
		ProtoTypeLabelLoader.putValues(labels, Offer.OfferType.values(), "");
		ProtoTypeLabelLoader.putValues(labels, InviteStatus.values(), "");
		ProtoTypeLabelLoader.putValues(labels, MemberRole.values(), "");
		ProtoTypeLabelLoader.putValues(labels, BanType.values(), "");
		ProtoTypeLabelLoader.putValues(labels, TargetFriendStrategy.values(), "");
		ProtoTypeLabelLoader.putValues(labels, Kind.BenefitType.values(), "");
		// ModerationEntry's nested ReportReason is a separate type from the ReportReason
		// registered under "Report", so each keeps its own group.
		ProtoTypeLabelLoader.putValues(labels, ModerationEntry.Type.values(), "ModerationEntry");
		ProtoTypeLabelLoader.putValues(labels, ModerationEntry.ReportReason.values(), "ModerationEntry");
		ProtoTypeLabelLoader.putValues(labels, FriendStatus.values(), "Friend");
		ProtoTypeLabelLoader.putValues(labels, ReportReason.values(), "Report");
		ProtoTypeLabelLoader.putValues(labels, MailType.values(), "MailEntry");
		ProtoTypeLabelLoader.putValues(labels, ChatMessageType.values(), "ChatCanonicalDestination");
		ProtoTypeLabelLoader.putValues(labels, CombatKind.values(), "Flag");
		ProtoTypeLabelLoader.putValues(labels, FlagTargetType.values(), "Flag");
		ProtoTypeLabelLoader.putValues(labels, WatchStatus.values(), "AdminResponse");
		ProtoTypeLabelLoader.putValues(labels, Payment.Status.values(), "Payment");
		ProtoTypeLabelLoader.putValues(labels, GuildLogType.values(), "GuildLog");
		ProtoTypeLabelLoader.putValues(labels, ClaimResponse.Status.values(), "ClaimPremiumPrizeResponse");
		ProtoTypeLabelLoader.putValues(labels, CreatePlayerStatus.values(), "CreatePlayerResponse");
		ProtoTypeLabelLoader.putValues(labels, WatchStatus.values(), "AdminResponse");
		ProtoTypeLabelLoader.putValues(labels, RankingCategory.values(), "RankingTitle");
		return labels;
	}
	/**
	 * Variant that also forwards a base name to the superclass constructor; isInGroup behaves the
	 * same for instances built either way.
	 */
	public ProtoTypeLabelLoader(final AssetManager assets, final String baseName)
	{
		super(assets, baseName);
	}
}
