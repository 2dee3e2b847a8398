// Stand-in for the floating action button library's scroll-direction listener.
package com.melnykov.fab;

public interface c {
    /** The list was scrolled down (towards its start). */
    void a();

    /** The list was scrolled up (towards its end). */
    void b();
}
