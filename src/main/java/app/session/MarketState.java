package app.session;

import app.client.SortField;
import app.client.SortOrder;
import app.proto.MarketMessage;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;

/**
 * What the character market screens keep between visits: the listing pages loaded so far, the
 * page, sort and scroll position shown, and the character whose details are opened next.
 */
public class MarketState {

    private final IntMap<MarketMessage.MarketResponse> listings = new IntMap<>();
    private final IntSet requestedIds = new IntSet();
    private int page;
    private float scrollPosition = -1;
    private SortField sortField = SortField.NONE;
    private SortOrder sortOrder = SortOrder.ASCENDING;
    private String characterName;

    /**
     * Forgets the loaded pages, the position and the chosen character, so the market loads anew.
     */
    public void clear() {
        listings.clear();
        requestedIds.clear();
        page = 0;
        scrollPosition = -1;
        characterName = null;
    }

    /**
     * The loaded listing pages by page number.
     */
    public IntMap<MarketMessage.MarketResponse> getListings() {
        return listings;
    }

    /**
     * The pages asked for, answered or not.
     */
    public IntSet getRequestedIds() {
        return requestedIds;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Negative while there is no position to restore.
     */
    public float getScrollPosition() {
        return scrollPosition;
    }

    public void setScrollPosition(float scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    public SortField getSortField() {
        return sortField;
    }

    public void setSortField(SortField sortField) {
        this.sortField = sortField;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getCharacterName() {
        return characterName;
    }

    public void setCharacterName(String characterName) {
        this.characterName = characterName;
    }
}
