/*
 * Pairs an auth token with its security string and converts the pair to and from one comma-joined
 * string: toPlain writes it and parse reads it back. Instances are immutable, and equals and
 * hashCode compare both fields, treating null as a value of its own.
 */
package com.renvozo.mobile.findmeitu.account;

import android.text.TextUtils;

public final class ExtendedAuthToken {
    /**
     * Passed to String.split as a regex. A comma has no special meaning there, so it splits on
     * literal commas.
     */
    private static final String SP = ",";
    public final String authToken;
    public final String security;

    private ExtendedAuthToken(String authToken, String security) {
        this.authToken = authToken;
        this.security = security;
    }

    public static ExtendedAuthToken build(String authToken, String security) {
        return new ExtendedAuthToken(authToken, security);
    }

    /**
     * Returns null for null or empty input and for any input that does not split into exactly two
     * parts. For example, "abc,xyz" gives authToken abc and security xyz, and "a,b,c" gives null.
     * "abc," also gives null because split drops trailing empty strings, while ",xyz" gives an
     * empty authToken.
     */
    public static ExtendedAuthToken parse(String plain) {
        if (!TextUtils.isEmpty(plain)) {
            final String[] parts = plain.split(SP);
            if (parts.length == 2) {
                return new ExtendedAuthToken(parts[0], parts[1]);
            }
        }

        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExtendedAuthToken that = (ExtendedAuthToken) o;

        // Two nulls match; null against non-null does not.
        if ((authToken != null && !authToken.equals(that.authToken)) || (authToken == null && that.authToken != null))
            return false;
        return (security != null && security.equals(that.security)) || (security == null && that.security == null);

    }

    @Override
    public int hashCode() {
        // A null field adds 0, so two objects that are equal by the null-aware equals above always
        // get the same hash.
        int result = 0;
        if (authToken != null) result = authToken.hashCode() * 31;
        if (security != null) result += security.hashCode();
        return result;
    }

    /**
     * A null field becomes the text null, which parse returns as that string rather than null. The
     * round trip only gives back equal fields when neither is null or holds a comma and security
     * is non-empty.
     */
    public String toPlain() {
        return authToken + SP + security;
    }
}
