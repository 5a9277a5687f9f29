/*
 * Small helpers for libGDX collections: a key-set equality test, and two helpers that create a
 * list for a missing key and then append to it.
 */
package app.client;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.LongMap;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;

import game.movement.Step;
import game.movement.Step.StepList;

public class CollectionUtil
{
	public static <T> boolean containsAll(ObjectFloatMap.Keys<T> sourceItems, ObjectSet<T> targetItems)
	{
		if (targetItems == null) {
			return false;
		}

		var matchingItemCount = 0;

		for (var id : sourceItems) {
			matchingItemCount++;

			if (!targetItems.contains(id)) {
				return false;
			}
		}

		// True only when every source key is in the target and both have the same size. With
		// source {a, b} and target {a, b, c} the count is 2 against 3, so the result is false; a
		// null target is always false.
		return matchingItemCount == targetItems.size;
	}

	public static void addToLongMap(LongMap<StepList> movements, long gameTick, Step step)
	{
		if (movements.get(gameTick) == null) {
			movements.put(gameTick, new StepList());
		}

		movements.get(gameTick).add(step);
	}

	public static <A, B> void addToArrayMap(ObjectMap<A, Array<B>> stopMovements, A key, B value)
	{
		if (stopMovements.get(key) == null) {
			stopMovements.put(key, new Array<>());
		}

		stopMovements.get(key).add(value);
	}
}
