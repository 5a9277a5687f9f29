/*
 * Turns a damage state into an on-screen alert: each call to checkDamageAlert reads the world and
 * the event bus, and posts one notification when all conditions hold.
 */
package app.core;

import core.EventBus;

import app.model.Notification;

import app.assets.Assets;

import app.util.LocalizedStrings;

import app.world.GameWorld;

/**
 * Alerts the player when taking damage with nothing targeted.
 */
public class DamageAlertNotifier {
	private final GameWorld world;
	private final Assets bundle;
	private final EventBus guild;

	public DamageAlertNotifier(GameWorld world, Assets bundle, EventBus guild) {
		this.world = world;
		this.bundle = bundle;
		this.guild = guild;
	}

	public void checkDamageAlert() {
		// All three must hold: recoil time above zero, a target id equal to the -1L sentinel, and
		// a non-null top entry on the event bus.
		if (world.getPlayer().getRecoilTime() > 0f && world.getTargetTimer().getTargetId() == -1L && guild.getTop() != null) {
			LocalizedStrings bundle = new LocalizedStrings(this.bundle, "Status");
			world.showNotification(new Notification(bundle.get("takingDamage"), Notification.NotificationType.ALERT));
		}
	}
}
