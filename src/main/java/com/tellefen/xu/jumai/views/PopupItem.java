package com.tellefen.xu.jumai.views;

import com.tellefen.xu.jumai.bean.AddressDTO;
import com.tellefen.xu.jumai.bean.IndustryDTO;

/**
 * One entry of a popup menu or picker: an icon and a title, or an address / industry whose name
 * is the title.
 */
public class PopupItem {
    /** Icon resource id, 0 when the item has none. */
    public int mDrawableId;
    public CharSequence mTitle;
    public AddressDTO addressDTO;
    public IndustryDTO industryDTO;

    public PopupItem(int drawableId, String title) {
        mDrawableId = drawableId;
        mTitle = title;
    }

    public PopupItem(AddressDTO addressDTO) {
        this.addressDTO = addressDTO;
        mTitle = addressDTO != null && addressDTO.getName() != null ? addressDTO.getName() : "";
    }

    public PopupItem(IndustryDTO industryDTO) {
        this.industryDTO = industryDTO;
        mTitle = industryDTO != null && industryDTO.getName() != null ? industryDTO.getName() : "";
    }
}
