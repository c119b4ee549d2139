/*
 * Static helpers that each take a name and an argument string and are called without an instance.
 */
package com.mobile.update;

public class ArgChecker
{

    public ArgChecker()
    {
    }

    public static void checkPair(String name, String arg)
    {
    }

    public static void checkPairStrict(String name, String arg)
    {
    }
}
