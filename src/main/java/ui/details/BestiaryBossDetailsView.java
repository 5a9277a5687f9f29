/*
 * Fills a details table for a bestiary boss: a full-width name row, then labelled rows for the
 * player's kill count, the kills needed to complete the entry, and the boss token reward.
 * MonsterDetailsBuilder then appends further rows to the same table. The BestiaryContext supplies
 * both sources: monster() gives the market item definition, which holds the name, requirement and
 * reward, and info() gives the drop entry holding the kill count. The GameData from the
 * constructor is used in this file only when it is handed to that builder.
 */
package ui.details;

import app.util.Formatter;
import app.util.Language;
import app.util.LocalizedStrings;

import app.client.GameSettings;
import app.client.ItemText;
import app.client.RequirementUtil;
import app.proto.BoostProtocol;
import app.data.GameData;
import app.assets.Assets;

import app.data.GameDataProto.MarketItem;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.concurrent.Callable;

public class BestiaryBossDetailsView extends DetailsTable<BestiaryContext> {
    private final GameData player;

    public BestiaryBossDetailsView(Assets labelFactory, GameSettings applicationSettings, GameData player, Callable<BestiaryContext> uiCallable) {
        super(labelFactory, applicationSettings, uiCallable);
        // Kept only so it can be passed to MonsterDetailsBuilder during fillContent.
        this.player = player;
    }

    @Override
    void fillContent(BestiaryContext bestiary) {
        Skin skin = this.context.getSkin();
        Language language = this.labelFactory.getLanguage();
        LocalizedStrings strings = new LocalizedStrings(this.context, "BestiaryBossDetails");
        MarketItem monster = bestiary.monster();
        BoostProtocol.DropEntry monsterInformation = bestiary.info();
        String name = ItemText.localize(language, monster.getName());
        Label nameLabel = new Label(name, skin, "small");
        // Each value label gets a fixed actor name, so it can be found in the table by name, for
        // example with findActor.
        nameLabel.setName("nameLabel");
        addFullLabelRow(nameLabel);
        String killsText = Formatter.formatNumber(monsterInformation.getKills()).toString();
        Label killsLabel = new Label(killsText, skin, "small");
        killsLabel.setName("killsLabel");
        addLabelRow(new Label(strings.get("kills"), skin, "small"), killsLabel);
        // The completion threshold comes from RequirementUtil.getMinimumSkill on the monster
        // definition, not from the drop entry, so it does not depend on the player's progress.
        int neededKills = RequirementUtil.getMinimumSkill(monster);
        String killsForCompleteText = Formatter.formatNumber(neededKills).toString();
        Label killsForCompleteLabel = new Label(killsForCompleteText, skin, "small");
        killsForCompleteLabel.setName("killsToCompleteLabel");
        addLabelRow(new Label(strings.get("killsToComplete"), skin, "small"), killsForCompleteLabel);
        // The token count is read from the monster's boss reward and formatted with the same
        // number formatter as the kill counts.
        String tokensText = Formatter.formatNumber(monster.getBossReward().getTokens()).toString();
        Label tokensLabel = new Label(tokensText, skin, "small");
        tokensLabel.setName("tokensLabel");
        addLabelRow(new Label(strings.get("tokens"), skin, "small"), tokensLabel);
        (new MonsterDetailsBuilder(this, bestiary, this.context, this.player)).populate();
    }
}
