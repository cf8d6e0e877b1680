/*
 * Prints the result of comparing four version strings against 1.1.3 to the console.
 */
package com.zalvero.realmerit.maen.test;

import com.zalvero.realmerit.maen.tools.StringUtil;

public class Test {

    public static void main(String[] args){
        System.out.println("1.1.3 compare 1.1.3 result:" +  StringUtil.compareVersion("1.1.3","1.1.3"));
        System.out.println("1.1.2 compare 1.1.3 result:" + StringUtil.compareVersion("1.1.2","1.1.3"));
        System.out.println("1.1.4 compare 1.1.3 result:" + StringUtil.compareVersion("1.1.4","1.1.3"));
        // Checks that a higher middle part decides the order even though the last part, 0, is
        // lower than 3.
        System.out.println("1.2.0 compare 1.1.3 result:" + StringUtil.compareVersion("1.2.0","1.1.3"));
    }


}
