/*
 * Shows the player's friends in a list, online friends first, and opens a profile panel for the
 * picked name. needsRebuild compares the game's friend-list object with the one last shown by
 * identity. A different object triggers refreshList; otherwise a new list is requested, throttled
 * by the game's last event time. The Clock can be supplied through the package-private
 * constructor, and refreshList reports true only when the number of online friends changed.
 */
package app.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import app.battle.FriendIconNames;
import app.battle.ItemInfoBuilder;
import app.ui3.ListSelectionListener;
import app.widgets.SelectableList;

import app.proto.ClientMessage;
import app.proto.CaptchaProto.FriendEntry;
import app.proto.CaptchaProto.FriendList;
import app.proto.CaptchaProto.FriendListRequest;
import app.proto.CaptchaProto.SettingsUpdate;

import app.util.Clock;
import app.util.Colors2;
import app.util.LocalizedStrings;

import app.widgets.ScrollPanel;

import app.panel.BasePanel;
import app.context.GameContext;
import app.net.ActionQueue;
import core.EventBus;

public class FriendsScreen extends BasePanel
{
  private Table content;
  /**
   * Friend list last rendered; null until the first refresh, which is how refreshList knows to
   * relayout the first time.
   */
  private FriendList friends;
  /**
   * Last opened profile panel, kept so needsRebuild can keep updating it.
   */
  private PlayerInfoPanel profileScreen;
  private final Clock helper;
  private final ActionQueue sender = connection;
  private final GameContext contextProvider = context;
  private final EventBus navigator = windows;

  public FriendsScreen(GameContext context)
  {
    this(context, new Clock());
  }

  FriendsScreen(GameContext context, Clock helper)
  {
    super(context);
    this.helper = helper;
  }

  @Override protected String getKey() { return "friends"; }

  @Override protected String getTitle()
  {
    LocalizedStrings strings = new LocalizedStrings(assets, "FriendList");
    return strings.get("title");
  }

  @Override protected boolean needsRebuild()
  {
    // An open profile panel is updated on every refresh.
    if (profileScreen != null)
      profileScreen.update();

    // Identity comparison: only a new list object from the game triggers a refresh, not changed
    // contents of the same object.
    if (game.getFriendList() != friends)
      return refreshList();
    else
      requestFriendList();

    return false;
  }

  /**
   * Online before offline, then by name in String.compareTo order, which is case-sensitive; two
   * friends with the same online state are ordered by name alone.
   */
  private int compareFriends(FriendEntry friend1, FriendEntry friend2)
  {
    if (friend1.getOnline() && !friend2.getOnline())
      return -1;
    else if(friend2.getOnline() && !friend1.getOnline())
      return 1;
    else
      return friend1.getName().compareTo(friend2.getName());
  }

  private int countOnline()
  {
    if (friends == null)
      return 0;
    else
    {
      int count = 0;
      for (FriendEntry entry : friends.getFriendsList())
        if (entry.getOnline())
          ++count;
      return count;
    }
  }

  private void requestFriendList()
  {
    // The friend list is requested from the server at most once a minute.
    long now = helper.now();
    // E.g. with a last event time of 100000 ms, a call at 150000 returns early and one at 160000
    // sends; the stored time is shared game state, so other code setting it also delays this
    // request.
    if (now - game.getLastEventTime() < 60 * 1000)
      return;

    game.setLastEventTime(now);
    sender.send(ClientMessage.ActionMessage.newBuilder().setSettingsUpdate(
      SettingsUpdate.newBuilder().setFriendList(FriendListRequest.getDefaultInstance())).build());
  }

  private boolean refreshList()
  {
    // Counted before friends is replaced, so the return value compares the old and new online
    // counts.
    int numOnline = countOnline();
    boolean noFriendsList = friends == null;
    friends = game.getFriendList();
    Skin skin = assets.getSkin();
    Array<String> names = new Array<String>();
    Array<Image> icons = new Array<Image>();
    Array<Color> colors = new Array<Color>();
    Array<FriendEntry> sorted = new Array<FriendEntry>();

    for (FriendEntry entry : friends.getFriendsList())
      sorted.add(entry);

    sorted.sort((x, y) -> compareFriends(x, y));

    for (FriendEntry friend : sorted)
    {
      names.add(friend.getName());

      String iconName = FriendIconNames.getFriendIconName(friend.getIcon());
      // An icon id with no name gives a null image slot, keeping icons aligned with names.
      icons.add(iconName == null ? null : new Image(skin.getRegion(iconName)));
      colors.add(friend.getOnline() ? Colors2.ONLINE : Colors2.OFFLINE);
    }

    SelectableList<String> list = new SelectableList<String>(skin, "dense");
    list.setName("friendList");
    list.setItems(names);
    list.setSelectedIndex(-1);
    list.setIcons(icons);
    list.setColors(colors);
    list.setRowHeight(24);

    ScrollPanel scroll = new ScrollPanel(list, skin, "semiTransparent");

    // Removes the wait label or the previous list before the new one is added.
    content.clearChildren();
    content.add(scroll).width(302).height(330).row();

    // Only the first build relayouts; later builds put the list into the same fixed-size cell.
    if (noFriendsList)
      relayout();

    list.addListener(new ListSelectionListener<String>(list) {
      @Override public void onSelected(String selected, int index)
      {
        ItemInfoBuilder item = ItemInfoBuilder.fromName(selected);
        profileScreen = new PlayerInfoPanel(contextProvider, item);
        navigator.show(profileScreen);
      }
    });

    // E.g. 3 online before and 4 after gives true; equal counts give false even if names changed.
    return numOnline != countOnline();
  }

  @Override protected Actor createContent()
  {
    Skin skin = assets.getSkin();
    LocalizedStrings strings = new LocalizedStrings(assets, "FriendList");
    content = new Table();

    content.add(new Label(strings.get("pleaseWait"), skin, "small"));
    return content;
  }

  @Override public Image getIcon() { return new Image(assets.getSkin().getRegion("icon_friend")); }
}
