/*
 * Deprecated subclass of h9.a_2 that declares no members of its own.
 */
package app.legacy;

@Deprecated
public class LegacyCompatBase extends h9.a_2 {

}
