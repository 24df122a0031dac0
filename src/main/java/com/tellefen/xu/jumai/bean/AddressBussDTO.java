/*
 * Holds two lists, one of AddressDTO and one of IndustryDTO entries, kept under the names address
 * and bus; the setters store the list reference they are given.
 */
package com.tellefen.xu.jumai.bean;

import java.util.List;

public class AddressBussDTO {
    private List<AddressDTO> address;
    private List<IndustryDTO> bus;

    public void setAddress(List<AddressDTO> address) {
        this.address = address;
    }

    public void setBus(List<IndustryDTO> bus) {
        this.bus = bus;
    }

    public List<AddressDTO> getAddress() {
        return address;
    }

    public List<IndustryDTO> getBus() {
        return bus;
    }
}
