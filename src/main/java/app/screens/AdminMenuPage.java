/*
 * Builds the admin menu panel. fillContent creates eight large buttons, lays them out in two
 * columns split by a vertical separator, and wires each one to open its own screen through
 * setNextScreen. Which buttons appear depends on the role read from the account session captured
 * in the constructor. Each column always shows its first two buttons. The diagnose-payment button
 * needs FeatureFlags.isStaffRole, and coupons, shop coin conversion and publisher credit need the
 * ADMIN role. The title, the next-screen class and the icon come from the overrides the base
 * screen calls.
 */
package app.screens;

import app.session.AccountSession;

import app.util.LocalizedStrings;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.client.FeatureFlags;

import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.Separator;

import app.assets.Assets;

import app.proto.ModerationPackets;

/**
 * Main administration menu with buttons for listing and adding administration
 * entries, watching a player and further role dependent admin actions.
 */
public class AdminMenuPage extends BaseAccountScreen {


    /**
     * Taken from the screen context's store when the screen is built. fillContent reads its role
     * each time it runs, so role checks use the role at that moment, not the role at construction.
     */
    private final AccountSession userService;

    /**
     * Creates the screen for admin level menu.
     *
     * @param assets shared game assets
     * @param screens screen navigation callbacks
     * @param store store for client-side views
     */
    public AdminMenuPage(Assets assets,
                         app.stages.StageConfig screens,
                         ScreenContext store) {
        super(assets, screens, store);
        // fillContent calls getRole on this value without a null check, so the store needs to hold
        // a session before this screen is created.
        userService = store.getStore().get();
    }

    /**
     * Returns dialog title for admin menu screen.
     *
     * @return title
     */
    @Override
    String getTitle() {
        // Strings come from the "Admin" bundle, the same one fillContent uses for the button
        // labels.
        LocalizedStrings text = new LocalizedStrings(assets, "Admin");
        return text.get("title");
    }

    /**
     * Adds admin menu buttons into menu content.
     *
     * @param table target table
     */
    @Override
    void fillContent(Table table) {
        Skin skin = assets.getSkin();
        final LocalizedStrings text = new LocalizedStrings(assets, "Admin");

        // Every button is built and named here whatever the role, and the name lets
        // Group.findActor locate it. The list and add buttons use the big primary style and the
        // other six use the secondary style.
        Actor listEntries = ButtonFactory.makeBigButton(text.get("list"), skin);
        listEntries.setName("listEntriesButton");
        Actor addEntry = ButtonFactory.makeBigButton(text.get("add"), skin);
        addEntry.setName("addEntryButton");
        Actor watch = ButtonFactory.makeBigSecondaryButton(text.get("watch"), skin);
        watch.setName("watchButton");
        Actor createAnnouncement = ButtonFactory.makeBigSecondaryButton(text.get("createAnnouncement"), skin);
        createAnnouncement.setName("createAnnouncementButton");
        Actor createCoupons = ButtonFactory.makeBigSecondaryButton(text.get("createCoupons"), skin);
        createCoupons.setName("createCouponsButton");
        Actor convertShopCoins = ButtonFactory.makeBigSecondaryButton(text.get("convertShopCoins"), skin);
        convertShopCoins.setName("convertShopCoinsButton");
        Actor diagnosePayment = ButtonFactory.makeBigSecondaryButton(text.get("diagnoseWebShopPayment"), skin);
        diagnosePayment.setName("diagnoseWebShopPaymentButton");
        Actor creditPublisher = ButtonFactory.makeBigSecondaryButton(text.get("creditPublisher"), skin);
        creditPublisher.setName("creditPublisherButton");

        Table firstColumn = new Table();
        firstColumn.add(listEntries).row();
        firstColumn.add(watch).padTop(4).row();
        // The staff check and the ADMIN check are separate. A role that passes isStaffRole gets
        // the diagnose button even if it is not ADMIN, and an ADMIN gets coupons whatever
        // isStaffRole returns. For ADMIN the first column is list, watch, diagnose (only if
        // isStaffRole also accepts ADMIN), then coupons.
        if (FeatureFlags.isStaffRole(userService.getRole())) {
            firstColumn.add(diagnosePayment).padTop(4).row();
        }
        if (userService.getRole() == ModerationPackets.Roles.PlayerRole.ADMIN) {
            firstColumn.add(createCoupons).padTop(4).row();
        }
        Table secondColumn = new Table();
        secondColumn.add(addEntry).row();
        secondColumn.add(createAnnouncement).padTop(4).row();
        // Both ADMIN-only buttons of this column sit under one check, so they always appear or
        // disappear together.
        if (userService.getRole() == ModerationPackets.Roles.PlayerRole.ADMIN) {
            secondColumn.add(convertShopCoins).padTop(4).row();
            secondColumn.add(creditPublisher).padTop(4).row();
        }
        // top() keeps the shorter column aligned to the top, since role filtering can leave the
        // columns with different row counts. The separator between them grows vertically, with 10
        // px padding, to span the taller one.
        table.add(firstColumn).top();
        table.add(new Separator(skin)).growY().pad(10);
        table.add(secondColumn).top();

        // Listeners are attached to all eight buttons, including any left out of the layout for
        // this role. Each click only passes a screen class to setNextScreen.
        listEntries.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(PlayerAdminPanel.class);
            }

        });
        addEntry.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(AddAdminEntryScreen.class);
            }
        });
        watch.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(WatchScreen.class);
            }
        });
        createAnnouncement.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(AnnouncementDialog.class);
            }
        });
        createCoupons.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(CreateCouponsScreen.class);
            }
        });
        convertShopCoins.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(ConvertShopCoinsScreen.class);
            }
        });
        diagnosePayment.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(DiagnosePaymentPanel.class);
            }
        });
        creditPublisher.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setNextScreen(CreditPublisherScreen.class);
            }
        });

    }

    /**
     * Returns the related screen class used by the base screen.
     *
     * @return class of the screen
     */
    @Override
    Class<? extends BaseScreen> getNextScreen2() {
        // Always the account actions panel class, whatever the role.
        return AccountActionsPanel.class;
    }

    /**
     * Returns the panel icon.
     *
     * @return icon image
     */
    @Override
    Image createIcon() {
        // The texture is fetched from assets by this path, so it must be available there. Each
        // call wraps it in a new Image.
        Texture texture = assets.get("image/account_actions/admin.png", Texture.class);
        return new Image(texture);
    }
}
