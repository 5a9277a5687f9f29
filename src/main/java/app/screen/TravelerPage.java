/*
 * Travel NPC panel that draws the current map's travel picture and overlays one clickable button
 * for each route whose visibility requirement is met. Each button is placed from the route
 * position plus its label offset, scaled by 0.32. It is enabled only when the route's enable
 * requirement is met. A click sends a travel request with the current map id and the route's
 * index.
 */
package app.screen;

import app.proto.TravelData;
import events.MapEventData;

import app.util.Clock;
import app.util.Language;
import app.util.LocalizedStrings;

import app.client.ItemText;
import app.client.RequirementEvaluator;
import app.ui3.ActionClickListener;
import app.ui3.StyledLabel;
import app.ui3.EnergyFixButton;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.proto.ClientMessage;
import app.proto.OutfitRequest;

import java.util.Random;

import app.context.GameContext;
import app.assets.Assets;
import app.client.GameSettings;
import app.world.GameWorld;

public class TravelerPage extends BaseNpcPanel {
    private final float panelSize = 400;
    private final Assets resources = assets;
    private final GameSettings GameLocale = preferences;
    private final GameWorld player = game;
    private final GameContext Context2 = context;

    public TravelerPage(GameContext context) {
        super(context);
    }

    private Actor createTravelerEntry(TravelData.TravelRoutes.TravelRoute route, int index, Clock clock, Random random) {
        Language lang = GameLocale.getLanguage();
        Skin s = resources.getSkin();

        Image image = new Image(s.getRegion("travel"));
        image.setName("travelImage");
        image.addAction(bobAction());
        StyledLabel label = new StyledLabel(ItemText.localize(lang, route.getName()), s);

        boolean enabled = RequirementEvaluator.isMet(route.getEnableRequirement(), player, clock, random);

        // Reversed routes put the label before the image; both cells get the image's width as
        // their minimum.
        boolean reverse = route.getLabelOffset().getReversed();
        EnergyFixButton button = new EnergyFixButton(s);
        button.setName("travelButton");
        button.add(reverse ? label : image).minWidth(image.getPrefWidth());
        button.add(reverse ? image : label).minWidth(image.getPrefWidth());
        button.setReady(enabled);

        int offsetX = route.getPosition().getX() + route.getLabelOffset().getX();
        int offsetY = route.getPosition().getY() + route.getLabelOffset().getY();
        float xFade = 0.32f;
        float yFade = 0.32f;

        // Scaled route position, shifted so the travel image sits on it
        float xo = image.getPrefWidth();
        xo /= 2;
        // With the label first, the image starts after it, so the label width is added to reach
        // the image centre.
        if (reverse) {
            xo += label.getPrefWidth();
        }
        // Worked case with an image width of 40, no reversal and a combined x of 500: xo is 20,
        // xPad is 500*0.32-20=140 and xPos is 30+140=170. Negative pads are clamped to 0, so a
        // button is not pulled past the left or top edge.
        float xPad = offsetX * xFade - xo;
        float xPos = (float) 30 + Math.max(0, xPad);
        float yPad = offsetY * yFade - button.getPrefHeight() / 2;
        float yPos = Math.max(0, yPad);

        Table wrap = new Table();
        // Each entry is a full-size Table layer in the Stack, and the growing empty cell keeps the
        // button at the top-left where the padding places it.
        wrap.add(button).padLeft(xPos).padTop(yPos).top().left();
        wrap.add().grow();
        button.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                travelTo(index);
            }
        });
        return wrap;
    }

    private Actor createTravelerStack() {
        Stack background = new Stack();
        background.setName("travelActorsStack");
        // One clock and one Random are shared by every requirement check in this build.
        Clock systemClock = new Clock();
        Random rng = new Random();
        TravelData.TravelRoutes routes = ((MapEventData.MapEventCatalog) Context2.getData().getMapEvents().get(player.getPool())).getTravelRoutes();
        // The loop index, not the count of shown routes, is passed on, so travelTo sends the
        // route's position in the full route list even when earlier routes are hidden.
        for (int i = 0; i < routes.getRouteCount(); i++) {
            TravelData.TravelRoutes.TravelRoute route = routes.getRoute(i);
            if (!RequirementEvaluator.isMet(route.getVisibleRequirement(), player, systemClock, rng)) {
                continue;
            }
            background.add(createTravelerEntry(route, i, systemClock, rng));
        }

        return background;
    }

    private Action bobAction() {
        // One cycle moves up 1, back, down 1 and back, each step followed by 0.2 s, so the image
        // bobs over 0.8 s and ends where it started.
        return Actions.forever(Actions.sequence(
                Actions.moveBy(0, 1),
                Actions.delay(0.2f),
                Actions.moveBy(0, -1),
                Actions.delay(0.2f),
                Actions.moveBy(0, -1),
                Actions.delay(0.2f),
                Actions.moveBy(0, 1),
                Actions.delay(0.2f)
        ));
    }

    private void travelTo(int index) {
        connection.send(ClientMessage.ActionMessage.newBuilder().setTaskUpdate(
                OutfitRequest.TaskUpdate.newBuilder()
                        .setTravelRequest(OutfitRequest.TravelRequest.newBuilder()
                                .setMapId(player.getPool())
                                .setRouteIndex(index))).build());
    }

    @Override
    Actor createBody() {
        // The background region name is the current map's name plus "_travel"; it sits under the
        // route layer in a 400-square panel.
        TextureRegion baseAtlasRegion = Context2.getData().sprites().getMaps().findRegion(Context2.getData().definitions().getMaps().get(player.getPool()).getName() + "_travel");
        Stack stack = new Stack(
                new Image(baseAtlasRegion),
                createTravelerStack()
        );
        Table wrapper = new Table(resources.getSkin());
        wrapper.setBackground("panel");
        wrapper.add(stack).size(panelSize);
        return wrapper;
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(resources, "TravelerNpc").get("title");
    }

    @Override
    void onStageChanged() {

    }
}
