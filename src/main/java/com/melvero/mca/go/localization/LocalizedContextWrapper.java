package com.melvero.mca.go.localization;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.melvero.mca.go.i18n.I18nManager;

/**
 * ContextWrapper que intercepta la obtención de textos de recursos y devuelve,
 * si existe, el valor que {@link I18nManager} proporciona para el nombre del recurso.
 *
 * <p>
 * getResources devuelve una instancia de LocalizedResources en lugar del objeto
 * Resources del contexto base.
 */
public final class LocalizedContextWrapper extends ContextWrapper {
    private LocalizedResources resources;
    /**
     * Crea el Resources localizado a partir del Resources del contexto base.
     *
     * @param base{@link Context}
     */
    public LocalizedContextWrapper(Context base) {
        super(base);
        Resources baseResources = base.getResources();
        this.resources = new LocalizedResources(baseResources.getAssets(), baseResources.getDisplayMetrics(), baseResources.getConfiguration());
    }

    /**
     * Getters for Resources
     *
     * @return {@link Resources}
     */
    @Override
    public final Resources getResources() {
        return this.resources;
    }
    /**
     * Resources que consulta {@link I18nManager} por el nombre del recurso
     * y recurre a la implementación base cuando no hay valor.
     */
    final class LocalizedResources extends Resources {
        /**
         * Constructor.
         *
         * @param assets{@link AssetManager}
         * @param metrics{@link DisplayMetrics}
         * @param config{@link Configuration}
         */
        public LocalizedResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
            super(assets, metrics, config);
        }

        @Override
        public final CharSequence getText(int id) {
            String text = I18nManager.getInstance().getString(getResources().getResourceEntryName(id));
            if (text != null) {
                return text;
            }

            return super.getText(id);
        }

        @Override
        @NonNull
        public final String getString(int id) {
            String text = I18nManager.getInstance().getString(getResources().getResourceEntryName(id));
            if (text != null) {
                return text;
            }

            return super.getString(id);
        }

        @Override
        public final CharSequence getText(int id, CharSequence def) {
            String text;
            try {
                text = I18nManager.getInstance().getString(getResources().getResourceEntryName(id));
            } catch (NotFoundException e) {
                return super.getText(id, def);
            }
            if (text != null) {
                return text;
            }

            return super.getText(id, def);
        }

        @Override
        public final CharSequence[] getTextArray(int id) {
            String[] stringArray = I18nManager.getInstance().getStringArray(getResources().getResourceEntryName(id));
            if (stringArray != null) {
                return stringArray;
            }

            return super.getTextArray(id);
        }

        @Override
        public final String[] getStringArray(int id) {
            String[] stringArray = I18nManager.getInstance().getStringArray(getResources().getResourceEntryName(id));
            if (stringArray != null) {
                return stringArray;
            }

            return super.getStringArray(id);
        }

        @Override
        public final int getInteger(int id) {
            int value = I18nManager.getInstance().getInteger(getResources().getResourceEntryName(id));
            if (value != -1) {
                return value;
            }

            return super.getInteger(id);
        }
    }
}
