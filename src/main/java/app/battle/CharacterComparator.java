/*
 * Orders two skill snapshots by a chosen column: name ignoring case, level with name as the
 * tie-break, or vocation with the level rule as the tie-break.
 */
package app.battle;

import app.proto.CaptchaProto;

public class CharacterComparator {
    public static int compare(CaptchaProto.Snapshot.Skill s1, CaptchaProto.Snapshot.Skill s2, SortColumn sort) {
        int name = s1.getName().compareToIgnoreCase(s2.getName());
        // Negated so that higher levels sort first.
        int level = -Integer.compare(s1.getLevel(), s2.getLevel());
        if (level == 0) {
            level = name;
        }
        int occupation = Integer.compare(s1.getVocation(), s2.getVocation());
        if (sort == SortColumn.NAME) {
            return name;
        }
        if (sort == SortColumn.LEVEL) {
            return level;
        }
        if (sort == SortColumn.VOCATION) {
            return occupation == 0 ? level : occupation;
        }
        // NONE reaches here and throws, so callers must pass NAME, LEVEL or VOCATION.
        throw new IllegalStateException("Unsupported sort column: " + sort);
    }

    public enum SortColumn {
        NONE, NAME, LEVEL, VOCATION
    }
}
