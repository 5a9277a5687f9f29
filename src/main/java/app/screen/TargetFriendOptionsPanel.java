/*
 * Edits the settings of the friend-targeting button: its size, which friendly targets it may pick
 * (party only, pets, summons and each hero class), the pick strategy and target locking. Every
 * control starts from the current GameSettings value and writes its new value back as soon as it
 * changes, with no separate save step. Only a size change is also reported to the SizeListener
 * passed in. Hero classes are stored together as one bit mask.
 */
package app.screen;

import app.client.ProtoTypeLabelLoader;
import app.client.EnumBitFlags;
import app.ui3.ActionClickListener;
import app.ui3.CenteredCheckBox;
import app.ui3.Separator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import game.hero.HeroProto;
import java.util.Locale;
import app.util.LocalizedStrings;
import app.panel.BasePanel;
import app.context.GameContext;
import app.client.GameSettings;
import proto.HotkeyData;
import proto.TargetingData.TargetFriendStrategy;

public class TargetFriendOptionsPanel extends BasePanel {
    /**
     * Told about each new button size right after it is stored in settings.
     */
    public interface SizeListener {
        void onSizeChanged(HotkeyData.HotkeySize size);
    }

    private final SizeListener sizeListener;
    private final GameSettings locale = preferences;

    public TargetFriendOptionsPanel(GameContext app, SizeListener sizeListener) {
        super(app);

        this.sizeListener = sizeListener;
    }

    /**
     * Builds one box per hero class, checked when that class's bit is set in the stored mask.
     */
    private CenteredCheckBox createVocationCheckBox(HeroProto.Hero.HeroClass heroClass, ProtoTypeLabelLoader labelLoader, Skin skin) {
        CenteredCheckBox checkBox = new CenteredCheckBox(labelLoader.getLabel(heroClass), skin);
        checkBox.setName(heroClass.name().toLowerCase(Locale.ROOT) + "VocationCheckBox");
        checkBox.setChecked(EnumBitFlags.hasFlag(locale.getAutoFriendlyTargetVocations(), heroClass));
        checkBox.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // Reads the current mask before changing this class's bit, so the bits set by the
                // other vocation boxes are kept.
                int b = locale.getAutoFriendlyTargetVocations();
                b = EnumBitFlags.setFlag(b, heroClass, checkBox.isChecked());
                locale.setAutoFriendlyTargetVocations(b);
            }
        });
        return checkBox;
    }

    @Override
    protected Actor createContent() {
        LocalizedStrings text = new LocalizedStrings(assets, "TargetFriendButtonOptions");
        ProtoTypeLabelLoader labelLoader = new ProtoTypeLabelLoader(assets);
        Skin skin = assets.getSkin();
        Array<String> sizeLabels = new Array<>();
        HotkeyData.HotkeySize[] hotkeySizes = HotkeyData.HotkeySize.values();
        // Rows follow values() order. Both the initial selection and the listener map a row index
        // to a size through the enum number, so row i stands for the size whose number is i.
        for (HotkeyData.HotkeySize size : hotkeySizes) {
            sizeLabels.add(labelLoader.getLabel(size));
        }
        SelectBox<String> sizeBox = new SelectBox<>(skin);
        sizeBox.setName("buttonSizeSelectBox");
        sizeBox.setItems(sizeLabels);
        // Preselects the row whose index equals the stored size's number.
        sizeBox.setSelectedIndex(locale.getTargetFriendButtonSize().getNumber());
        CenteredCheckBox targetParty = new CenteredCheckBox(text.get("targetParty"), skin, "small");
        targetParty.setName("targetPartyCheckBox");
        targetParty.setChecked(locale.isAutoFriendlyTargetPartyOnly());
        CenteredCheckBox targetPets = new CenteredCheckBox(text.get("targetPets"), skin);
        targetPets.setName("targetPetsCheckBox");
        targetPets.setChecked(locale.isAutoFriendlyTargetPets());
        CenteredCheckBox targetSummons = new CenteredCheckBox(text.get("targetSummons"), skin);
        targetSummons.setName("targetSummonsCheckBox");
        targetSummons.setChecked(locale.isAutoFriendlyTargetSummons());
        CenteredCheckBox lockTarget = new CenteredCheckBox(text.get("lockTarget"), skin);
        lockTarget.setName("lockTargetCheckBox");
        lockTarget.setChecked(locale.isLockAutoFriendlyTarget());
        Table vocTable = new Table();
        vocTable.add(new Label(text.get("vocations"), skin, "small")).row();
        // UNKNOWN gets no box, so it can never be ticked.
        for (HeroProto.Hero.HeroClass heroClass : HeroProto.Hero.HeroClass.values()) {
            if (heroClass == HeroProto.Hero.HeroClass.UNKNOWN) {
                continue;
            }
            vocTable.add(createVocationCheckBox(heroClass, labelLoader, skin)).left().padTop(4).row();
        }
        Table leftTable = new Table();
        leftTable.add(targetParty).left().row();
        leftTable.add(targetPets).left().padTop(4).row();
        leftTable.add(targetSummons).left().padTop(4).row();
        Table middleTable = new Table();
        middleTable.add(leftTable);
        middleTable.add(new Separator(skin)).pad(10).growY();
        middleTable.add(vocTable);
        Array<String> strategies = new Array<>();
        // Rows are added in values() order without the unknown value; the listener below relies on
        // this when it maps a row back.
        for (TargetFriendStrategy strategy : TargetFriendStrategy.values()) {
            if (strategy == TargetFriendStrategy.UNKNOWN_FRIEND_STRATEGY) {
                continue;
            }
            strategies.add(labelLoader.getLabel(strategy));
        }
        SelectBox<String> strategyBox = new SelectBox<>(skin);
        strategyBox.setName("strategySelectBox");
        strategyBox.setItems(strategies);
        // The starting row is found by matching the stored strategy's label text among the rows.
        strategyBox.setSelected(labelLoader.getLabel(locale.getTargetFriendStrategy()));
        Table contentTable = new Table();
        contentTable.add(new Label(text.get("size"), skin, "small")).colspan(2).row();
        contentTable.add(sizeBox).width(302).row();
        contentTable.add(new Separator(skin)).pad(10).growX().row();
        contentTable.add(middleTable).padTop(4).row();
        contentTable.add(new Label(text.get("strategy"), skin, "small")).row();
        contentTable.add(strategyBox).width(302).row();
        contentTable.add(lockTarget).padTop(4).row();
        sizeBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // The row index is used as the enum number; for example, the third row, index 2,
                // stores the size numbered 2.
                HotkeyData.HotkeySize size = HotkeyData.HotkeySize.forNumber(sizeBox.getSelectedIndex());
                locale.setTargetFriendButtonSize(size);
                sizeListener.onSizeChanged(size);
            }
        });
        targetParty.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // Each checkbox listener reads the box after the click has toggled it and stores
                // that state directly.
                locale.setAutoFriendlyTargetPartyOnly(targetParty.isChecked());
            }
        });
        targetPets.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                locale.setAutoFriendlyTargetPets(targetPets.isChecked());
            }
        });
        targetSummons.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                locale.setAutoFriendlyTargetSummons(targetSummons.isChecked());
            }
        });
        strategyBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // the unknown strategy is skipped in the box, so indexes are shifted by one
                int index = strategyBox.getSelectedIndex() + 1;
                // For example, the first row, index 0, stores values()[1], the first strategy
                // after the unknown one.
                locale.setTargetFriendStrategy(TargetFriendStrategy.values()[index]);
            }
        });
        lockTarget.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                locale.setLockAutoFriendlyTarget(lockTarget.isChecked());
            }
        });
        // The table stacks the size picker, the target filters beside the vocation list, then the
        // strategy picker and the lock box.
        return contentTable;
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(assets, "TargetFriendButtonOptions").get("title");
    }

    @Override
    public Image getIcon() {
        Skin skin = assets.getSkin();
        return new Image(skin.getRegion("icon_target_friend"));
    }

}
