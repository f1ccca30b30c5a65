package com.norrara.sdk.utils;

public class AppTag {

    public static final String GLOBALTAG = "FA.SDK.";

    /**
     * gets the calling class and returns its simple name as tag for logging
     * @return class name as tag
     */
    public static String getAppTag() {

        // Element 0 is normally getStackTrace itself, so the search starts at 1. The caller is the
        // frame right after the first AppTag frame, so this must be called directly from the class
        // to be tagged, e.g. in a static field initializer.
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        int i = 1;
        while (i < elements.length) {
            if(AppTag.class.getName().equals(elements[i].getClassName()))
            {
                //the caller is the element after AppTag
                i = i + 1;
                break;
            }
            i++;
        }

        String returnString;
        //little failsave if packageclass could not be found
        if(i >= elements.length)
        {
            returnString = "[UNDEFINED]";
        }
        else
        {
            String classNameString = elements[i].getClassName();
            // Strips the package: "com.norrara.sdk.geo.GeoApi" becomes "GeoApi"; nested or
            // anonymous classes keep their "$" suffix.
            classNameString = classNameString.substring(classNameString.lastIndexOf('.') + 1);


            //shorten tags longer than 23 characters
            if(classNameString.length() > 23)
            {
                int charactersToSubstract = 2;
                returnString = classNameString.substring(0, 23 - charactersToSubstract) + "..";
            }
            else
            {
                returnString = classNameString;
            }


        }

        return returnString;
    }

    /**
     * gets the calling class and returns its simple name, prefixed with GLOBALTAG, as tag for logging
     * @return class name as tag
     */
    public static String getAppTag_OLD() {

        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        int i = 1;
        while (i < elements.length) {
            if(AppTag.class.getName().equals(elements[i].getClassName()))
            {
                //the caller is the element after AppTag
                i = i + 1;
                break;
            }
            i++;
        }

        String returnString;
        //little failsave if packageclass could not be found
        if(i >= elements.length)
        {
            returnString = GLOBALTAG;
        }
        else
        {
            String classNameString = elements[i].getClassName();
            classNameString = classNameString.substring(classNameString.lastIndexOf('.') + 1);
            returnString = GLOBALTAG + classNameString;


            //shorten tags longer than 26 characters
            if(returnString.length() > 26)
            {
                // "FA.SDK." is 7 characters; a total over 26 is cut to 24 plus "..", giving
                // exactly 26.
                returnString = returnString.substring(0, 24) + "..";
            }


        }

        return returnString;
    }

    public static void main(String[] args) {
        System.out.println(getAppTag());
    }
}
