/*
 * Holds, in final fields, the drop entry that supplies the kill count and the market item that
 * describes one monster, so both reach the bestiary details table as one loaded value.
 */
package ui.details;

import app.proto.BoostProtocol.DropEntry;
import app.data.GameDataProto.MarketItem;

public class BestiaryContext {
	private final DropEntry info;
	private final MarketItem monster;

	public BestiaryContext(DropEntry info, MarketItem monster) {
		this.info = info;
		this.monster = monster;
	}

	public DropEntry info() {
		return info;
	}

	public MarketItem monster() {
		return monster;
	}
}
