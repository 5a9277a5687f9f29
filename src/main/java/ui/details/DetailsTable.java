/*
 * Base tooltip table that loads a model through a Callable and rebuilds its rows from it. reload
 * calls the loader. On success it clears the old children, lets the subclass's fillContent add
 * rows through the add*Row helpers, packs to the new size and only then notifies the callback.
 * Rows use two columns: a caption on the left and a value on the right, with full rows spanning
 * both columns.
 */
package ui.details;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.concurrent.Callable;

import app.widgets.ActorWrapper;
import app.client.GameSettings;
import app.assets.Assets;

public abstract class DetailsTable<T> extends Table {
	protected final Assets context;
	protected final GameSettings labelFactory;
	private final Callable<T> loader;
	/**
	 * Minimum width shared by full rows and by the value-width calculation in addRow; the short
	 * constructor sets it to 302.
	 */
	private final float minWidth;

	DetailsTable(Assets context, GameSettings labelFactory, Callable<T> loader) {
		this(context, labelFactory, loader, 302.0f);
	}

	// Returns null when the loader fails
	private T load() {
		try {
			return loader.call();
		} catch (Exception e) {
			return null;
		}
	}

	void addFullRow(Actor actor) {
		// A full row spans both columns and grows horizontally, so it stretches to the table's
		// width but never narrower than minWidth.
		add(actor).growX().colspan(2).minWidth(minWidth).row();
	}

	void addRow(Actor actor, Actor actor2) {
		add(actor).left().padRight(4.0f);
		// The value cell's preferred width is minWidth minus the caption's current width. For
		// example, 302 - 80 = 222, so the row aims to total about minWidth.
		add(actor2).right().fillX().prefWidth(minWidth - actor.getWidth()).row();
	}

	void addLabelRow(Actor actor, Label label) {
		// Value labels are wrapped with 16 passed to ActorWrapper.wrap before going into the
		// right-hand column; full-width labels use the single-argument wrap instead.
		Actor wrapped = ActorWrapper.wrap(label, 16);
		addRow(actor, wrapped);
	}

	void addFullLabelRow(Label label) {
		Actor wrapped = ActorWrapper.wrap(label);
		add(wrapped).growX().colspan(2).minWidth(minWidth).row();
	}

	void addFullLabelRowWithHeight(Label label, float f) {
		Actor detailsWrapped = ActorWrapper.wrap(label);
		add(detailsWrapped).growX().colspan(2).minWidth(minWidth).minHeight(f).row();
	}

	protected void refresh(T details, Callback callback) {
		// fillContent adds rows, pack resizes the table to them, and only then is the callback
		// told that loading finished.
		fillContent(details);
		pack();
		callback.onLoaded();
	}

	public void reload(Callback callback) {
		T details = load();
		// When the loader throws or returns null, the method returns early: the previous rows stay
		// on screen and the callback is never called.
		if (details == null) {
			return;
		}
		// Old rows are removed only after a model was obtained, then rebuilt from scratch. Without
		// this step new rows would be appended to the old ones.
		clearChildren();
		refresh(details, callback);
	}

	DetailsTable(Assets context, GameSettings labelFactory, Callable<T> loader, float minWidth) {
		super(context.getSkin());
		this.context = context;
		this.labelFactory = labelFactory;
		this.loader = loader;
		this.minWidth = minWidth;
		setBackground("tooltip");
		pad(8);
		setName("detailsTable");
		// Every cell added later inherits a minimum height of 34 unless it overrides it, as
		// addFullLabelRowWithHeight does.
		defaults().minHeight(34.0f);
	}

	abstract void fillContent(T t);


	public interface Callback {
		void onLoaded();
	}
}
