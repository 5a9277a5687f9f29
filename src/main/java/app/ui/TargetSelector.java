/*
 * Chooses an attack target among the world's monster entities and queues a target-update action
 * for it. selectTarget gathers the monsters and orders them by the chosen strategy. Each strategy
 * uses Chebyshev distance from the player's cell or the health ratio as the main key and the other
 * as a tiebreaker. selectTarget then takes either the top monster or the one after the current
 * target. commandTarget stores the chosen id in the world's target timer and sends the message
 * through the action queue.
 */
package app.ui;

import app.net.ActionQueue;
import app.client.TileGeometry;
import app.entity.Monster;
import app.world.GameWorld;
import proto.TargetingData;
import app.proto.ClientMessage;
import app.proto.EventRequest;
import app.proto.Body.Cell2;

import app.entity.Entity;

import com.badlogic.gdx.utils.Array;

public class TargetSelector {

    private final GameWorld session;
    private final ActionQueue actions;

    public TargetSelector(
            final GameWorld session,
            final ActionQueue actions
    ) {
        this.session = session;
        this.actions = actions;
    }

    private void commandTarget(final Monster target) {
        // The local target id is set before the message is queued, so indexOfCurrentTarget sees
        // the new target on the next call.
        session.getTargetTimer().setTargetId(target.getId());
        actions.send(
                ClientMessage.ActionMessage.newBuilder()
                        .setTargetUpdateList(
                                EventRequest.TargetUpdateList.newBuilder()
                                        .setTargetUpdate(EventRequest.TargetUpdate.newBuilder().setTargetId(target.getId()))
                        )
                        .build()
        );
    }

    private int compareByPriority(
            final Monster left,
            final Monster right
    ) {
        // Orders monsters by Chebyshev distance to the player's cell, nearer first. Cells (3,5)
        // and (5,6) are max(2,1)=2 apart.
        final Cell2 cell = session.getPlayer().getCell();
        return Integer.compare(
                TileGeometry.chebyshevDistance(left.getCell(), cell),
                TileGeometry.chebyshevDistance(right.getCell(), cell)
        );
    }

    private int compareClosest(
            final Monster left,
            final Monster right
    ) {
        final int result = compareByPriority(left, right);
        return result == 0
                ? compareByHealthRatio(left, right)
                : result;
    }

    private int compareFurthest(
            final Monster left,
            final Monster right
    ) {
        // Distance is reversed, but ties still put the lower health ratio first.
        final int result = -compareByPriority(left, right);
        return result == 0
                ? compareByHealthRatio(left, right)
                : result;
    }

    private int compareByHealthRatio(
            final Monster left,
            final Monster right
    ) {
        // The ratio is current health over maximum health as a double, so 30/120 gives 0.25, and
        // monsters with different maximum health compare by proportion.
        return Double.compare(
                (double) left.getHealth() / left.getMaxHealth(),
                (double) right.getHealth() / right.getMaxHealth()
        );
    }

    private int compareLeastHealthFirst(
            final Monster left,
            final Monster right
    ) {
        final int result = compareByHealthRatio(left, right);
        return result == 0
                ? compareByPriority(left, right)
                : result;
    }

    private int compareMostHealthFirst(
            final Monster left,
            final Monster right
    ) {
        // Highest ratio comes first; ties fall back to nearer first.
        final int result = -compareByHealthRatio(left, right);
        return result == 0
                ? compareByPriority(left, right)
                : result;
    }

    private int indexOfCurrentTarget(final Array<Monster> targets) {
        for (int i = 0; i < targets.size; i++) {
            if (targets.get(i).getId()
                    == session.getTargetTimer().getTargetId()) {
                return i;
            }
        }

        // Returns -1 when the current target is not among the monsters, which selectTarget turns
        // into index 0.
        return -1;
    }

    private Array<Monster> getMonsters() {
        final var monsters = new Array<Monster>();

        for (final var entity : session.getEntities().values()) {
            if (!(entity instanceof Monster monsterEntity)) {
                continue;
            }

            // A Monster instance is kept only if its kind is MONSTER, so other kinds that share
            // the class are left out.
            if (monsterEntity.getKind()
                    != Entity.Kind.MONSTER) {
                continue;
            }

            monsters.add(monsterEntity);
        }

        return monsters;
    }

    public void selectTarget(
            final TargetingData.AttackCreatureStrategy strategy,
            final boolean lockOnCurrentTarget
    ) {
        final var monsters = getMonsters();

        // With no monsters, nothing is sent and the current target stays.
        if (monsters.isEmpty()) {
            return;
        }

        // A strategy not listed here leaves the monsters in entity-map iteration order.
        if (strategy == TargetingData.AttackCreatureStrategy.CLOSEST_MONSTER) {
            monsters.sort((a, b) -> compareClosest(a, b));
        } else if (strategy == TargetingData.AttackCreatureStrategy.FURTHEST_MONSTER) {
            monsters.sort((a, b) -> compareFurthest(a, b));
        } else if (strategy == TargetingData.AttackCreatureStrategy.MONSTER_WITH_LEAST_HEALTH) {
            monsters.sort((a, b) -> compareLeastHealthFirst(a, b));
        } else if (
                strategy
                        == TargetingData.AttackCreatureStrategy.MONSTER_WITH_MOST_HEALTH
        ) {
            monsters.sort((a, b) -> compareMostHealthFirst(a, b));
        }

        // Locking picks the top-ranked monster; otherwise the pick cycles. With 3 monsters and the
        // current target at index 2, (2+1)%3 = 0 wraps to the first.
        if (lockOnCurrentTarget) {
            commandTarget(monsters.get(0));
        } else {
            commandTarget(monsters.get(
                    (indexOfCurrentTarget(monsters) + 1)
                            % monsters.size
            ));
        }
    }
}
