/*
 * Holds static constants for the Marvel public API: a public and private key pair, the v1 public
 * base URL, and apikey, which holds the same value as publickey.
 */
package net.dorlevik.marvelcomicsdatabase.data;

public class Credentials {
    public static final String publickey = "YOUR_MARVEL_PUBLIC_KEY",
            privatekey = "YOUR_MARVEL_PRIVATE_KEY",
            baseURL = "https://gateway.marvel.com/v1/public/",
            apikey = "YOUR_MARVEL_PUBLIC_KEY";
}
