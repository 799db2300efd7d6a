/*
 * Supplies factory methods that return stateless converters, which turn image types, firmware
 * drivers and lists of file names into JSF SelectItem options. Each factory call builds a new
 * converter, and each converter maps its input straight to an item value and a label.
 */
package com.obviro.netview.app.osimage.functions;

import com.obviro.ddi.deploy.model.ImageType;
import com.obviro.nvcore.function.IFunction;
import com.obviro.nvsi.netrestore.model.FirmwareDriverData;
import com.obviro.web.component.functions.ISelectItemFunction;

import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;

public class OSImageFunctions
{

    public static OSImageTypeFunction imageType()
    {
        return new OSImageTypeFunction();
    }

    public static class OSImageTypeFunction implements ISelectItemFunction<ImageType>
    {

        /**
         * The type's id becomes the submitted value and its name the shown label, so a chosen
         * option posts back the id.
         */
        public SelectItem apply(ImageType type)
        {
            return new SelectItem(type.getId(), type.getName());
        }
    }

    public static ComponentPropertyFunction drivers()
    {
        return new ComponentPropertyFunction();
    }

    public static class ComponentPropertyFunction implements ISelectItemFunction<FirmwareDriverData>
    {

        public SelectItem apply(FirmwareDriverData from)
        {
            // Options are keyed by the driver's owner code, so two drivers with the same owner
            // code produce options with equal values.
            return new SelectItem(from.getOwnerCode(), from.getName());
        }
    }

    public static OSImageFileFunction files()
    {
        return new OSImageFileFunction();
    }

    public static class OSImageFileFunction implements IFunction<List<String>, List<SelectItem>>
    {

        /**
         * A null or empty input yields an empty list, never null. Each name serves as both value
         * and label, so duplicate names give duplicate options.
         */
        public List<SelectItem> apply(List<String> from)
        {
            List<SelectItem> items = new ArrayList<SelectItem>();
            if (CollectionUtils.isNotEmpty(from))
            {
                for (String file : from)
                {
                    items.add(new SelectItem(file, file));
                }
            }
            return items;
        }

    }
}
