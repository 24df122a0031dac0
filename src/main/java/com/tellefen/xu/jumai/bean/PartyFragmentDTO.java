/*
 * Keeps one PartyFragment instance in a static field shared process-wide.
 */
package com.tellefen.xu.jumai.bean;

import com.tellefen.xu.jumai.fragments.PartyFragment;

/**
 * 保存初始化的PartyFragment实例
 */
public class PartyFragmentDTO {

    public static PartyFragment partyFragment;

}
