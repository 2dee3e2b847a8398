// Stand-in for the danmaku (scrolling comments) library: a collection of danmaku items.
package master.flame.danmaku.danmaku.model;

public interface i {
}
