// Stand-in for an unidentified library class (LegacyCompatBase's parent), because it is not served.
package h9;

public class a_2 {
}
