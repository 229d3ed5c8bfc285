// Stand-in for an unidentified library class (LegacyCompatService's parent), because it is not served.
package g9;

public class b_2 {
}
