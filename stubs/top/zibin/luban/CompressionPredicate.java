// Stand-in for the Luban image compression library (not served by any registry): decides whether a
// picture is compressed at all.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
