/*
 * Decides whether game content is available by checking requirement messages against the current
 * GameWorld, a Clock that gives milliseconds, and a Random. Dialog conditions are node lists
 * walked from node id 0. A transition is followed only when all its requirements pass; a terminal
 * transition succeeds at once, and other transitions recurse into their next node with the results
 * OR-ed. Each Requirement is dispatched on its case to one checker and then flipped by its negate
 * flag, while OR requirements nest further AND groups. Unlock rules reuse the quest and player-age
 * checkers by building equivalent requirement messages.
 */
package app.client;

import app.util.Clock;
import app.entity.Attacker;
import app.core.ChatLine;
import app.dialog.Dialogs.DialogTree.Node;
import app.dialog.Dialogs.DialogTree.Node.Transition;
import app.equipment.Equipment.Placement;
import app.proto.Body.Cell2;
import app.proto.EventRequest.MapEventInfo;
import app.proto.ItemProto.ItemStack;
import app.proto.Storage.Bags.BagSlot;
import app.proto.ItemPlacements.MapChange.InventoryEntry;
import app.proto.ItemCounts;
import app.proto.ItemCounts.InventoryCounter.StateCase;
import app.requirement.Requirements.Requirement;
import app.requirement.Requirements.Requirement.ContainsItemRequirement;
import app.requirement.Requirements.Requirement.EventActiveRequirement;
import app.requirement.Requirements.Requirement.ExperimentGroupRequirement;
import app.requirement.Requirements.Requirement.FreeSlotRequirement;
import app.requirement.Requirements.Requirement.HealthRequirement;
import app.requirement.Requirements.Requirement.LastPhraseRequirement;
import app.requirement.Requirements.Requirement.LevelRequirement;
import app.requirement.Requirements.Requirement.MountRequirement;
import app.requirement.Requirements.Requirement.OrRequirement;
import app.requirement.Requirements.Requirement.OrRequirement.AndGroup;
import app.requirement.Requirements.Requirement.PetPointsRequirement;
import app.requirement.Requirements.Requirement.PlayerAgeRequirement;
import app.requirement.Requirements.Requirement.PositionRequirement;
import app.requirement.Requirements.Requirement.QuestRequirement;
import app.requirement.Requirements.Requirement.QuestRequirement.Operator;
import app.requirement.Requirements.Requirement.RandomRequirement;
import app.requirement.Requirements.Requirement.WornItemRequirement;
import app.world.GameWorld;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.dialog.Dialogs.DialogTree;
import unlock.Unlock.Rule;
import unlock.Unlock.Rule.AnyOf.Clause;

public class RequirementEvaluator
{
	/**
	 * Used for a quest requirement whose state is unset. EQUAL passes when the stored counter
	 * holds no state either, NOT_EQUAL passes when it holds any state, and every other operator
	 * fails.
	 */
	private static boolean checkStateNotSet(final ItemCounts.InventoryCounter traitCounter, final Operator operator)
	{
		final Operator equal = Operator.EQUAL;
		if (operator == equal)
		{
			return traitCounter.getStateCase() == StateCase.STATE_NOT_SET;
		}
		if (operator == Operator.NOT_EQUAL)
		{
			return traitCounter.getStateCase() != StateCase.STATE_NOT_SET;
		}
		else
		{
			return false;
		}
	}
	/**
	 * True only when the player's current mount id equals the required one; no other mount
	 * property is read.
	 */
	private static boolean hasMount(final MountRequirement mountRetriever, final GameWorld world)
	{
		final int playerMountType = world.getPlayer().getMountId();
		if (playerMountType != mountRetriever.getMountId())
		{
			return false;
		}
		return true;
	}
	/**
	 * Starts at the node with id 0. A list without such a node, including an empty list, yields
	 * the default Node, which has no transitions, so the result is false.
	 */
	public static boolean evaluateRoot(final List<Node> trait, final GameWorld world, final Clock clock, final Random random)
	{
		final Node root = RequirementEvaluator.findNode(0, trait);
		return RequirementEvaluator.evaluateNode(root, world, clock, random, trait);
	}
	/**
	 * Evaluates the condition's decision tree from its root.
	 */
	public static boolean evaluate(final DialogTree condition, final GameWorld world, final Clock clock, final Random random)
	{
		return RequirementEvaluator.evaluateRoot(condition.getNodesList(), world, clock, random);
	}
	/**
	 * Evaluates a button's unlock rule: its check, inverted when the rule is repeatable. A rule
	 * without a check is met, so an inverted one never is.
	 */
	public static boolean evaluate(final Rule rule, final GameWorld world, final Clock clock, final Random random)
	{
		final boolean result = switch (rule.getKindCase())
		{
			case ITEM ->
			{
				// The quest's stored progress must hold the rule's state, when it sets one.
				final Rule.Reward item = rule.getItem();
				// The item id serves as the quest id and the item count as minimum completions.
				// minSecondsElapsed stays 0, so checkQuest's elapsed-time gate, which is clamped
				// at 0, always passes. Without counts the operator is NO_OP, leaving only the
				// completion count: for example, a count of 3 needs the stored entry's count to be
				// at least 3.
				final QuestRequirement quest = QuestRequirement.newBuilder()
					.setQuestId(item.getItemId())
					.setState(item.getCounts())
					.setOperator(item.hasCounts() ? Operator.EQUAL : Operator.NO_OP)
					.setMinCompletions(item.getCount())
					.build();
				yield RequirementEvaluator.checkQuest(quest, world.getSceneMap(), clock);
			}
			case THRESHOLD ->
			{
				final Rule.Threshold threshold = rule.getThreshold();
				final int playerLevel = world.getPlayer().getLevel();
				// Compares the player's level with the threshold value; any comparison other than
				// the two handled here passes.
				yield switch (threshold.getComparison())
				{
					case EQUAL_OR_LESS_THAN -> playerLevel <= threshold.getValue();
					case EQUAL_OR_GREATER_THAN -> playerLevel >= threshold.getValue();
					default -> true;
				};
			}
			case LEVEL ->
			{
				// This case is measured in hours of account age, not player level. For example, a
				// value of 24 requires now minus the creation time to be at least 86400 seconds.
				final PlayerAgeRequirement playerAge = PlayerAgeRequirement.newBuilder().setHours(rule.getLevel().getValue()).build();
				yield RequirementEvaluator.checkPlayerAge(playerAge, world.getCreatedAt(), clock);
			}
			case ANY_OF ->
			{
				// Each clause is a full rule, so its own repeatable inversion applies before the
				// OR. The loop stops at the first met clause. With no clauses the result is false,
				// which the outer repeatable flag may still invert.
				boolean anyMet = false;
				for (final Clause clause : rule.getAnyOf().getClausesList())
				{
					if (RequirementEvaluator.evaluate(clause.getRule(), world, clock, random))
					{
						anyMet = true;
						break;
					}
				}
				yield anyMet;
			}
			case FLAG -> world.getExperimentGroup() == rule.getFlag().getValue();
			default -> true;
		};
		return result != rule.getRepeatable();
	}
	/**
	 * Transitions are tried in order, and one whose requirements fail is skipped. A terminal
	 * transition returns true immediately, ending the loop. A non-terminal one recurses into its
	 * target node and ORs in the result, but the loop continues even after a true result. Later
	 * transitions therefore still have their requirements evaluated, drawing from random each time
	 * a RANDOM requirement is checked. A target id with no matching node yields the transitionless
	 * default node, which contributes false.
	 */
	private static boolean evaluateNode(final Node decisionTree, final GameWorld world, final Clock clock, final Random random, final List<Node> trait)
	{
		boolean result = false;
		for (int i = 0; i < decisionTree.getTransitionsCount(); ++i)
		{
			final Transition transition = decisionTree.getTransitions(i);
			final boolean conditions = allMet(transition.getRequirementsList(), world, clock, random);
			if (!conditions)
			{
				continue;
			}
			if (transition.getTerminal())
			{
				return true;
			}
			result |= evaluateNode(RequirementEvaluator.findNode(transition.getNextNodeId(), trait), world, clock, random, trait);
		}
		return result;
	}
	/**
	 * Maps each requirement case to one check against the world, clock or random. Cases without a
	 * branch, including an unset requirement, count as met, so isMet turns them into false only
	 * when negate is set.
	 */
	private static boolean checkRequirement(final Requirement trait, final GameWorld world, final Clock clock, final Random random)
	{
		return switch (trait.getRequirementCase())
		{
			case LEVEL ->
			{
				final LevelRequirement level = trait.getLevel();
				final int playerLevel = world.getPlayer().getLevel();
				yield RequirementEvaluator.checkLevel(level, playerLevel);
			}
			case QUEST ->
			{
				final QuestRequirement quest = trait.getQuest();
				final IntMap<InventoryEntry> questProgress = world.getSceneMap();
				yield RequirementEvaluator.checkQuest(quest, questProgress, clock);
			}
			case IS_PREMIUM -> world.getPlayer().isPremium();
			case EVENT_ACTIVE ->
			{
				final EventActiveRequirement eventActive = trait.getEventActive();
				final IntMap<MapEventInfo> events = world.getEventInfos();
				yield RequirementEvaluator.checkEventActive(eventActive, events, clock);
			}
			case WITH_EQUIPMENT ->
			{
				final var withEquipment = trait.getWithEquipment();
				final ObjectMap<Placement.Slot, Attacker> playerEquipment = world.getAttackers();
				yield RequirementEvaluator.hasEquipment(withEquipment.getItemId(), playerEquipment);
			}
			case CONTAINS_ITEM_IN_CONTAINER ->
			{
				final ContainsItemRequirement containsItem = trait.getContainsItemInContainer();
				yield RequirementEvaluator.checkContainsItem(containsItem, world);
			}
			case TIME_OF_DAY ->
			{
				final var timeOfDay = trait.getTimeOfDay();
				final List<Integer> reportProbability = timeOfDay.getMinutesList();
				yield RequirementEvaluator.checkTimeOfDay(reportProbability, clock);
			}
			case HAS_AT_LEAST_GOLD_AMOUNT ->
			{
				final var goldAmount = trait.getHasAtLeastGoldAmount();
				yield world.getGold() >= goldAmount.getAmount();
			}
			case HAS_FREE_SLOT_IN_CONTAINER ->
			{
				final FreeSlotRequirement freeSlot = trait.getHasFreeSlotInContainer();
				yield RequirementEvaluator.checkFreeSlot(freeSlot, world);
			}
			case CONTAINS_WORN_ITEM_IN_BACKPACK ->
			{
				final WornItemRequirement wornItem = trait.getContainsWornItemInBackpack();
				final IntMap<ItemStack> traitType = world.getBackpack();
				yield RequirementEvaluator.hasWornItem(wornItem, traitType);
			}
			case LAST_PHRASE_ON_LOCAL_CHAT ->
			{
				final LastPhraseRequirement lastPhrase = trait.getLastPhraseOnLocalChat();
				final ChatLine chat = world.getChat().getLastLine();
				yield RequirementEvaluator.checkLastPhrase(lastPhrase, chat, clock);
			}
			case EXECUTED_FROM_POSITION ->
			{
				final PositionRequirement position = trait.getExecutedFromPosition();
				yield RequirementEvaluator.checkPosition(position, world.getPosition());
			}
			case HEALTH ->
			{
				final HealthRequirement health = trait.getHealth();
				final int playerHealth = world.getPlayer().getHealth();
				yield RequirementEvaluator.checkHealth(health, playerHealth);
			}
			case RANDOM ->
			{
				final RandomRequirement randomRequirement = trait.getRandom();
				yield RequirementEvaluator.checkRandom(randomRequirement, random);
			}
			case REQUIREMENT_OR ->
			{
				final OrRequirement or = trait.getRequirementOr();
				// Members of each group go through isMet, so their own negate flags apply inside
				// the OR.
				yield RequirementEvaluator.anyInGroup(or, world, clock, random);
			}
			case EXPERIMENT_GROUP ->
			{
				final ExperimentGroupRequirement experimentGroup = trait.getExperimentGroup();
				yield RequirementEvaluator.checkExperimentGroup(experimentGroup, world);
			}
			case HAS_AT_LEAST_REPUTATION_COINS_AMOUNT ->
			{
				final var reputationCoins = trait.getHasAtLeastReputationCoinsAmount();
				yield world.getReputationCoins() >= reputationCoins.getAmount();
			}
			case USING_MOUNT ->
			{
				final MountRequirement mount = trait.getUsingMount();
				yield RequirementEvaluator.hasMount(mount, world);
			}
			case PET_POINTS ->
			{
				final PetPointsRequirement petPoints = trait.getPetPoints();
				yield RequirementEvaluator.checkPetPoints(petPoints, world);
			}
			case PLAYER_AGE ->
			{
				final PlayerAgeRequirement playerAge = trait.getPlayerAge();
				final long creationTimestampSeconds = world.getCreatedAt();
				yield RequirementEvaluator.checkPlayerAge(playerAge, creationTimestampSeconds, clock);
			}
			default -> true;
		};
	}
	/**
	 * Linear search that returns the first node with the id. When none matches it returns the
	 * protobuf default Node instead of null, so callers never need a null check.
	 */
	private static Node findNode(final int nodeId, final List<Node> trait)
	{
		for (int i = 0; i < trait.size(); ++i)
		{
			final Node node = trait.get(i);
			if (node.getId() == nodeId)
			{
				return node;
			}
		}
		return Node.getDefaultInstance();
	}
	/**
	 * The negate flag flips the check through XOR: a true level check with negate set gives false,
	 * and a false one gives true.
	 */
	public static boolean isMet(final Requirement trait, final GameWorld world, final Clock clock, final Random random)
	{
		final boolean conditionResult = RequirementEvaluator.checkRequirement(trait, world, clock, random);
		final boolean negation = trait.getNegate();
		return conditionResult != negation;
	}
	/**
	 * Stops at the first failing requirement, so later ones are not evaluated. An empty list
	 * counts as met, which means a transition with no requirements is always taken.
	 */
	public static boolean allMet(final List<Requirement> traits, final GameWorld world, final Clock clock, final Random random)
	{
		for (int i = 0; i < traits.size(); ++i)
		{
			if (!RequirementEvaluator.isMet(traits.get(i), world, clock, random))
			{
				return false;
			}
		}
		return true;
	}
	/**
	 * Reads the stored counter's completed flag. When the stored state holds another case,
	 * protobuf returns false for that flag, so NOT_EQUAL then passes. Operators other than EQUAL
	 * and NOT_EQUAL fail.
	 */
	private static boolean checkCompleted(final ItemCounts.InventoryCounter traitCounter, final Operator operator)
	{
		final Operator equal = Operator.EQUAL;
		if (operator == equal)
		{
			return traitCounter.getCompleted();
		}
		if (operator == Operator.NOT_EQUAL)
		{
			return !traitCounter.getCompleted();
		}
		return false;
	}
	/**
	 * Only BACKPACK selects the backpack; every other container value reads storage. The bound
	 * flag is inverted before it is passed to countUsableItems, and the returned count must reach
	 * the required one: for example, 4 found against 5 required fails.
	 */
	private static boolean checkContainsItem(final ContainsItemRequirement containsItem, final GameWorld world)
	{
		final IntMap<ItemStack> location = containsItem.getContainer() == ContainsItemRequirement.Container.BACKPACK ?
			world.getBackpack() :
			world.getStorage();
		final boolean bound = containsItem.getBound();
		final boolean ignoreBound = !bound;
		final int slot = InventoryOps.countUsableItems(containsItem.getItemId(), location.values(), containsItem.getUsableOnly(), ignoreBound);
		final int required = containsItem.getCount();
		return slot >= required;
	}
	/**
	 * Scans for the first backpack stack with the item id for which hasNoBonuses is false; an
	 * empty backpack gives false.
	 */
	private static boolean hasWornItem(final WornItemRequirement containsWornItem, final IntMap<ItemStack> backpack)
	{
		for (final ItemStack itemStack : backpack.values())
		{
			if (itemStack.getItemId() == containsWornItem.getItemId() && !ItemComparisons.hasNoBonuses(itemStack))
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * The event's active-until time and the clock are compared in seconds. A missing event gives
	 * the default info with 0, so the remainder is negative and the result false. Both bounds are
	 * strict: for example, active until 1000 at now 900 leaves 100, which passes only when the
	 * maximum exceeds 100. A maximum of 0 never passes.
	 */
	private static boolean checkEventActive(final EventActiveRequirement eventActive, final IntMap<MapEventInfo> eventFlags, final Clock clock)
	{
		final int eventId = eventActive.getEventId();
		final long playerMapRemainingSeconds = eventFlags.get(eventId, MapEventInfo.getDefaultInstance()).getActiveUntil();
		final long startTime = TimeUnit.MILLISECONDS.toSeconds(clock.now());
		final long remainingSeconds = playerMapRemainingSeconds - startTime;
		return remainingSeconds > 0L && remainingSeconds < eventActive.getMaxRemainingSeconds();
	}
	/**
	 * Axes that the required position leaves unset match anything. For example, a position with
	 * only z set to 7 accepts every x and y with z 7.
	 */
	private static boolean checkPosition(final PositionRequirement position, final Cell2 currentPosition)
	{
		final Cell2 desiredPosition = position.getPosition();
		return (!desiredPosition.hasX() || desiredPosition.getX() == currentPosition.getX()) && (
			!desiredPosition.hasY() || desiredPosition.getY() == currentPosition.getY()) && (
			!desiredPosition.hasZ() || desiredPosition.getZ() == currentPosition.getZ());
	}
	private static boolean checkExperimentGroup(final ExperimentGroupRequirement abTestGroup, final GameWorld world)
	{
		return world.getExperimentGroup() == abTestGroup.getGroup();
	}
	/**
	 * The backpack starts from getRemainingCapacity and storage from getMaxSlots. Either figure
	 * then goes through adjustIndex together with that container's items, and the result must
	 * reach the required count.
	 */
	private static boolean checkFreeSlot(final FreeSlotRequirement freeSlot, final GameWorld world)
	{
		final FreeSlotRequirement.Container container = freeSlot.getContainer();
		final FreeSlotRequirement.Container type = FreeSlotRequirement.Container.BACKPACK;
		final boolean isBackpack = container == type;
		final int rawRemaining = isBackpack ?
			InventoryOps.getRemainingCapacity(world) :
			InventoryOps.getMaxSlots(world);
		final IntMap<ItemStack> dest = isBackpack ? world.getBackpack() : world.getStorage();
		final int freeSlotCount = InventoryOps.adjustIndex(dest, rawRemaining);
		final int freeSlotRequired = freeSlot.getCount();
		return freeSlotCount >= freeSlotRequired;
	}
	private static boolean checkHealth(final HealthRequirement health, final int playerHealth)
	{
		return switch (health.getComparison())
		{
			case EQUAL_OR_LESS_THAN -> playerHealth <= health.getValue();
			case EQUAL_OR_GREATER_THAN -> playerHealth >= health.getValue();
			default -> true;
		};
	}
	private static boolean hasEquipment(final int trait, final ObjectMap<Placement.Slot, Attacker> inUse)
	{
		for (final Attacker itemStack : inUse.values())
		{
			if (itemStack.getStack().getItemId() == trait)
			{
				return true;
			}
		}
		return false;
	}
	private static boolean checkItemsCount(final ItemCounts.InventoryCounter counter, final int requiredValue, final Operator operator)
	{
		return RequirementEvaluator.compareValues(counter.getStateCase(), StateCase.ITEMS_COUNT, counter.getItemsCount(), requiredValue, operator);
	}
	private static boolean checkLastPhrase(final LastPhraseRequirement lastPhrase, final ChatLine current, final Clock clock)
	{
		if (current == null)
		{
			return false;
		}
		final String message = current.getText();
		if (!message.equalsIgnoreCase(lastPhrase.getPhrase()))
		{
			return false;
		}
		if (!lastPhrase.hasMaxAgeSeconds())
		{
			return true;
		}
		final long timeSinceLastMessage = clock.now() - current.getTimestamp();
		return timeSinceLastMessage <= lastPhrase.getMaxAgeSeconds() * 1000L;
	}
	private static boolean checkLevel(final LevelRequirement level, final int playerLevel)
	{
		return switch (level.getComparison())
		{
			case EQUAL_OR_LESS_THAN -> playerLevel <= level.getLevel();
			case EQUAL_OR_GREATER_THAN -> playerLevel >= level.getLevel();
			default -> true;
		};
	}
	private static boolean checkMonsterCount(final ItemCounts.InventoryCounter counter, final int requiredValue, final Operator operator)
	{
		return RequirementEvaluator.compareValues(counter.getStateCase(), StateCase.MONSTERS_COUNT, counter.getMonstersCount(), requiredValue, operator);
	}
	/**
	 * When the stored counter holds a different state case from the one compared, only NOT_EQUAL
	 * passes. Otherwise the values are compared. The bitwise operators test whether all bits of
	 * rhs are set in lhs: lhs 11 (1011) with rhs 3 (0011) gives 3, which equals rhs, while rhs 4
	 * gives 0. NO_OP and unknown operators fail here.
	 */
	private static boolean compareValues(final StateCase currentValue, final StateCase expectedValue, final int lhs, final int rhs, final Operator operator)
	{
		if (currentValue != expectedValue)
		{
			return operator == Operator.NOT_EQUAL;
		}
		return switch (operator)
		{
			case EQUAL -> lhs == rhs;
			case NOT_EQUAL -> lhs != rhs;
			case EQUAL_OR_LESS_THAN -> lhs <= rhs;
			case EQUAL_OR_GREATER_THAN -> lhs >= rhs;
			case BITWISE_AND_EQUALS -> (lhs & rhs) == rhs;
			case BITWISE_AND_NOT_EQUALS -> (lhs & rhs) != rhs;
			default -> false;
		};
	}
	/**
	 * Sums CoinMath.levelOf of each pet's experience into an int and compares it, inclusively,
	 * with the required points; with no pets the sum is 0.
	 */
	private static boolean checkPetPoints(final PetPointsRequirement petPoints, final GameWorld world)
	{
		int pp = 0;
		final IntMap<BagSlot> aBag = world.getPets();
		for (final BagSlot slot : aBag.values())
		{
			final long levelIndex = slot.getExperience();
			pp += CoinMath.levelOf(levelIndex);
		}
		final int requiredPp = petPoints.getPoints();
		return pp >= requiredPp;
	}
	/**
	 * Age is the current time in seconds minus the creation time, which must already be in
	 * seconds. For example, 2 required hours need at least 7200 seconds.
	 */
	private static boolean checkPlayerAge(final PlayerAgeRequirement playerAge, final long creationTimestampSeconds, final Clock clock)
	{
		final long currentTime = TimeUnit.MILLISECONDS.toSeconds(clock.now());
		final long age = currentTime - creationTimestampSeconds;
		final long requiredAge = TimeUnit.HOURS.toSeconds(playerAge.getHours());
		return age >= requiredAge;
	}
	/**
	 * Progress is looked up by quest id, using the default entry (count 0, update time 0, no
	 * state) when it is absent. The gates run in order. First, the seconds since the last update,
	 * clamped at 0 so a future update time cannot go negative, must reach minSecondsElapsed: 60
	 * required with 30 elapsed fails. Next, the completion count must reach minCompletions. After
	 * that, NO_OP passes without comparing state, and any other operator compares the state.
	 */
	private static boolean checkQuest(final QuestRequirement visitedReq, final IntMap<InventoryEntry> visited, final Clock clock)
	{
		final InventoryEntry visitedEntry = visited.get(visitedReq.getQuestId(), InventoryEntry.getDefaultInstance());
		final ItemCounts.InventoryCounter state = visitedEntry.getState();
		final ItemCounts.InventoryCounter value = visitedReq.getState();
		final Operator operator = visitedReq.getOperator();
		final long currentTime = clock.now();
		final long timeSinceFlagSet = Math.max(0L, TimeUnit.MILLISECONDS.toSeconds(currentTime) - visitedEntry.getUpdatedAtSeconds());
		if (timeSinceFlagSet < visitedReq.getMinSecondsElapsed())
		{
			return false;
		}
		if (visitedEntry.getCount() < visitedReq.getMinCompletions())
		{
			return false;
		}
		if (operator == Operator.NO_OP)
		{
			return true;
		}
		return switch (value.getStateCase())
		{
			case COMPLETED -> RequirementEvaluator.checkCompleted(state, operator);
			case ITEMS_COUNT -> RequirementEvaluator.checkItemsCount(state, value.getItemsCount(), operator);
			case MONSTERS_COUNT -> RequirementEvaluator.checkMonsterCount(state, value.getMonstersCount(), operator);
			case STATE_NOT_SET -> RequirementEvaluator.checkStateNotSet(state, operator);
			case STATE_VALUE -> RequirementEvaluator.checkStateValue(state, value.getStateValue(), operator);
			default -> false;
		};
	}
	/**
	 * Draws one value in [0, 1) per call. A probability of 1 always passes, and a probability of 0
	 * passes only on an exact 0.0 draw.
	 */
	private static boolean checkRandom(final RandomRequirement random, final Random executionTimeRandom)
	{
		return executionTimeRandom.nextDouble() <= random.getProbability();
	}
	private static boolean allInGroup(final AndGroup and, final GameWorld world, final Clock clock, final Random random)
	{
		for (int i = 0; i < and.getRequirementsList().size(); ++i)
		{
			if (!RequirementEvaluator.isMet(and.getRequirementsList().get(i), world, clock, random))
			{
				return false;
			}
		}
		return true;
	}
	/**
	 * True at the first group whose requirements all pass. With no groups the result is false,
	 * while an empty group passes.
	 */
	private static boolean anyInGroup(final OrRequirement condition, final GameWorld world, final Clock clock, final Random random)
	{
		for (int i = 0; i < condition.getGroupsCount(); ++i)
		{
			final AndGroup and = condition.getGroups(i);
			if (RequirementEvaluator.allInGroup(and, world, clock, random))
			{
				return true;
			}
		}
		return false;
	}
	private static boolean checkStateValue(final ItemCounts.InventoryCounter counter, final int requiredValue, final Operator operator)
	{
		return RequirementEvaluator.compareValues(counter.getStateCase(), StateCase.STATE_VALUE, counter.getStateValue(), requiredValue, operator);
	}
	/**
	 * Takes the minute within the current hour from epoch milliseconds, so 125 minutes since the
	 * epoch gives 5. It passes when the list holds that minute; the Integer entries are unboxed
	 * for the comparison with the long.
	 */
	private static boolean checkTimeOfDay(final List<Integer> reports, final Clock clock)
	{
		final long reportId = TimeUnit.MILLISECONDS.toMinutes(clock.now()) % 60L;
		for (int i = 0; i < reports.size(); ++i)
		{
			if (reports.get(i) == reportId)
			{
				return true;
			}
		}
		return false;
	}
}
