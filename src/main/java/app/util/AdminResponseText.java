package app.util;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.I18NBundle;
import com.google.protobuf.ProtocolMessageEnum;

/**
 * Labels protocol enum values from the "i18n/bundle". A loader serves one group of enums, named
 * by its base name; it reads the section of that name, or "ProtoType" for the unnamed group, with
 * the key "EnumName.CONSTANT": HeroClass.KNIGHT is read as "ProtoType.HeroClass.KNIGHT".
 */
public abstract class AdminResponseText {

    private final I18NBundle bundle;
    private final String baseName;

    public AdminResponseText(AssetManager assets) {
        this(assets, "");
    }

    public AdminResponseText(AssetManager assets, String baseName) {
        this.bundle = assets.get("i18n/bundle", I18NBundle.class);
        this.baseName = baseName;
    }

    /**
     * Tells whether the value belongs to the group of that name.
     */
    protected abstract boolean isInGroup(ProtocolMessageEnum key, String value);

    /**
     * A value outside this loader's group is shown by its constant name, e.g. "Knight".
     */
    public String getLabel(ProtocolMessageEnum value) {
        if (!isInGroup(value, baseName)) {
            return BoostNames.displayName(value);
        }
        String section = baseName.isEmpty() ? "ProtoType" : baseName;
        return bundle.get(section + "." + value.getDescriptorForType().getName() + "."
                + value.getValueDescriptor().getName());
    }
}
