/*
 * Deprecated subclass of g9.b_2 that adds nothing to its superclass.
 */
package app.legacy;

@Deprecated
public class LegacyCompatService extends g9.b_2 {

}
