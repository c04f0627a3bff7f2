package com.melvero.mca.go.price;

import android.content.Context;

import cl.movistarplay.R;

import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.gvpclient.model.interfaces.PriceItem;
import com.melvero.mca.gvpclient.model.type.RecurrenceType;
import com.melvero.mca.gvpclient.model.type.UserType;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Utilidades para formatear los precios
 */
public final class PriceFormatter
{
    /**
     * Built once on first use and then shared by every caller.
     */
    private static DecimalFormat formatter = null;

    /**
     * Devuelve un texto que describe todos los datos de un precio en una sola frase:
     * calidad, precio, impuestos y recurrencia entre paréntesis.
     */
    public static String describePrice(final Context context, final PriceItem price)
    {
        final String priceStr = formatPrice(price);
        final String tax = context.getString(R.string.taxes);

        // Gives "<quality> <price> <taxes> (<recurrence>)"; an unknown recurrence leaves empty
        // parentheses.
        return price.getQuality().name() + " " + priceStr + " " + tax + " (" + getRecurrenceLabel(context, price) + ")";
    }

    /**
     * Formatea el precio en base a la internacionalización configurada y dependiendo de si es decimal o entero
     *
     * @param price datos del precio
     * @return El precio en formato de texto
     */
    public static String formatPrice(final PriceItem price)
    {
        // A null price gives an empty string rather than a formatted zero.
        if(price == null)
        {
            return "";
        }

        // Se sustituye "%1" en el formato de moneda configurado por el importe
        return StringUtils.replace(GvpConfigManager.INSTANCE.getCurrencyFormat(), "%1", hasDecimals() ? getFormatter().format(price.getPrice()) : String.valueOf((int)price.getPrice()), -1);
    }

    /**
     * With es-CL symbols the currency is the Chilean peso, which has no fraction digits. So
     * formatPrice casts to int: 1990.7 prints as 1990, truncated and without grouping.
     */
    private static boolean hasDecimals()
    {
        return getFormatter().getCurrency().getDefaultFractionDigits() > 0;
    }

    public static String getRecurrenceLabel(final Context context, final PriceItem price)
    {
        // A null price is handled as UNKNOWN, so the label is empty.
        final RecurrenceType type = (price != null)?price.getRecurrenceType():RecurrenceType.UNKNOWN;

        switch(type)
        {
            case DAILY: return context.getString(R.string.daily);
            case WEEKLY: return context.getString(R.string.weekly);
            case MONTHLY: return context.getString(R.string.monthly);
            case QUARTER: return context.getString(R.string.quarter);
            case HALF: return context.getString(R.string.half);
            case YEARLY: return context.getString(R.string.yearly);
            case TWODAYS: return context.getString(R.string.days2);
            case THREEDAYS: return context.getString(R.string.days3);
            case FOURDAYS: return context.getString(R.string.days4);
            case FIVEDAYS: return context.getString(R.string.days5);
            case SIXDAYS: return context.getString(R.string.days6);
            // Safe to read price here, because a null price never reaches CUSTOM. For example, 15
            // followed by the days text.
            case CUSTOM: return (price.getRecurrenceDays() + " " + context.getString(R.string.days));
            case UNKNOWN:
            default: return "";
        }
    }

    private static DecimalFormat getFormatter()
    {
        if(formatter == null)
        {
            // Forzamos que el separador decimal sea coma y el separador de miar sea punto
            final String language = "es-CL";
            final String[] elements = language.split("-");
            // "es-CL" is split into language "es" and country "CL".
            final Locale locale = new Locale(elements[0], elements[1]);
            final DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
            // The pattern always prints two decimals with a comma and no grouping: 1990.5 gives
            // "1990,50" and 0.5 gives ",50".
            formatter = new DecimalFormat(".00", symbols);
        }

        return formatter;
    }

    /**
     * Busca el precio recurrente más barato disponible para un tipo de usuario dado
     *
     * @param prices
     * Lista de precios
     *
     * @param userType
     * Tipo de usuario para el que está disponible el precio
     *
     * @return
     * Precio más barato disponible para el tipo de usuario indicado
     */
    public static PriceItem findCheapestRecurring(final List<? extends PriceItem> prices, final UserType userType)
    {
        // Stays null for a null or empty list, or when nothing matches.
        PriceItem result = null;

        if(prices != null && !prices.isEmpty())
        {
            for(final PriceItem price : prices)
            {
                // A BOTH price matches any requested user type.
                if(price != null && price.isRecurring() && (price.getUserType() == userType || price.getUserType() == UserType.BOTH))
                {
                    // With "<=", a later price equal to the current minimum replaces it.
                    if(result == null || price.getPrice() <= result.getPrice())
                    {
                        result = price;
                    }
                }
            }
        }

        return result;
    }
}
