package app.core;

import app.battle.IdentityIntTable;
import app.client.AttributeRules;
import app.client.ItemComparisons;
import app.client.PunishmentRules;
import app.data.Inventory;
import app.proto.PlayerProto;
import app.proto.Equipment;
import app.proto.ItemProto.ItemAttributes;

/**
 * Вычисляет суммарные характеристики для набора надеваемых предметов
 */
public class ItemTotalCalculator {

    //-begin-------------------------------------------------------------------------
    //  Стактические процедуры
    //-------------------------------------------------------------------------
    //----------Public------------
    /**
     * Вычисляем сумму primary-аттрибута по всем надеваемым предметам
     *
     * @param startValue начальное значение аттрибута
     * @param attribute идентификатор аттрибута
     * @param wearings надетые предметы
     * @param itemDB справочник предметов
     * @return итоговое значение аттрибута
     */
    public static int totalPrimary(
            int startValue, 
            PlayerProto.PvpData.PenaltyState attribute,
            Equipment.Loadout wearings,
            Inventory itemDB) {

        // The base is IdentityIntTable.lookup(startValue), not startValue itself; startValue is
        // also passed to each item lookup as its attribute argument.
        int result = IdentityIntTable.lookup(startValue);
        for (Equipment.Item item : wearings.getItemsList()) {
            // Plain int addition; a total past Integer.MAX_VALUE wraps around.
            result += primaryOf(item, itemDB, startValue);
        }
        // The penalty is applied once to the whole sum after all items, not per item.
        return PunishmentRules.applyDoomPenalty(attribute, result);
    }

    /**
     * Вычисляем сумму secondary-аттрибута по всем надеваемым предметам
     *
     * @param startValue начальное значение аттрибута
     * @param attribute идентификатор аттрибута
     * @param wearings надетые предметы
     * @param itemDB справочник предметов
     * @return итоговое значение аттрибута
     */
    public static int totalSecondary(
            int startValue,
            PlayerProto.PvpData.PenaltyState attribute,
            Equipment.Loadout wearings,
            Inventory itemDB) {

        // Same shape as totalPrimary; only the per-item rule differs.
        int result = IdentityIntTable.lookup(startValue);
        for (Equipment.Item item : wearings.getItemsList()) {
            result += secondaryOf(item, itemDB, startValue);
        }
        return PunishmentRules.applyDoomPenalty(attribute, result);
    }

    /**
     * Вычисляем сумму tertiary-аттрибута по всем надеваемым предметам
     *
     * @param startValue начальное значение аттрибута
     * @param attribute идентификатор аттрибута
     * @param wearings надетые предметы
     * @param itemDB справочник предметов
     * @return итоговое значение аттрибута
     */
    public static int totalTertiary(
            int startValue, 
            PlayerProto.PvpData.PenaltyState attribute, 
            Equipment.Loadout wearings,
            Inventory itemDB) {

        // Same shape as totalPrimary; only the per-item rule differs.
        int result = IdentityIntTable.lookup(startValue);
        for (Equipment.Item item : wearings.getItemsList()) {
            result += tertiaryOf(item, itemDB, startValue);
        }
        return PunishmentRules.applyDoomPenalty(attribute, result);
    }

    //----------Private-----------
    private static int primaryOf(
            Equipment.Item wearing,
            Inventory itemDB,
            int attribute) {

        // An item with empty attributes adds 0 and its definition is never looked up.
        if (ItemComparisons.isEmptyAttributesOf(wearing)) {
            return 0;
        }

        ItemAttributes.Stats itemAttrs
                = wearing.getAttributes().getStats();
        // The parameter named attribute holds the startValue given to the totals, not the
        // Attribute.Type.
        return AttributeRules.primaryValue(
                itemDB.get(wearing.getItemId()),
                itemAttrs,
                attribute
        );
    }

    private static int secondaryOf(
            Equipment.Item wearing,
            Inventory itemDB,
            int attribute) {

        if (ItemComparisons.isEmptyAttributesOf(wearing)) {
            return 0;
        }

        ItemAttributes.Stats itemAttrs
                = wearing.getAttributes().getStats();
        return AttributeRules.secondaryValue(
                itemDB.get(wearing.getItemId()),
                itemAttrs,
                attribute
        );
    }

    private static int tertiaryOf(
            Equipment.Item wearing,
            Inventory itemDB,
            int attribute) {

        if (ItemComparisons.isEmptyAttributesOf(wearing)) {
            return 0;
        }

        ItemAttributes.Stats itemAttrs
                = wearing.getAttributes().getStats();
        return AttributeRules.tertiaryValue(
                itemDB.get(wearing.getItemId()),
                itemAttrs,
                attribute
        );
    }
}
