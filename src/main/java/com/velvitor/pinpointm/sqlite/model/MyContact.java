/*
 * Holds a contact as an integer id, a name and an e-mail address, filled by the three-argument
 * constructor or the setters and returned unchanged by the getters.
 */
package com.velvitor.pinpointm.sqlite.model;

public class MyContact
{

    private int id;
    private String Name;
    private String eMail;

    /**
     * Leaves id at 0 and both strings null until set.
     */
    public  MyContact()
    {
    }

    public MyContact(int ID, String AccountName, String AccounteMail)
    {

        id = ID;
        Name = AccountName;
        eMail = AccounteMail;

    }

    public void setID(int ID)
    {
        id = ID;
    }

    public void setName(String AccountName)
    {
        Name = AccountName;
    }

    public void seteMail(String AccounteMail)
    {
        eMail = AccounteMail;
    }

    public int getID()
    {
        return id;
    }

    public String getName()
    {
        return Name;
    }

    public String geteMail()
    {
        return eMail;
    }


}
