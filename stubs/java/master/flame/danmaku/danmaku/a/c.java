// Stand-in for the danmaku (scrolling comments) library: a data source.
package master.flame.danmaku.danmaku.a;

public interface c {
}
