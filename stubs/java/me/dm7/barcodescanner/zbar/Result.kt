// Stand-in for the ZBar scanner of me.dm7.barcodescanner:zbar, which loads native libraries and needs a camera.
package me.dm7.barcodescanner.zbar

/** A scanned code; [contents] is its text. */
class Result(val contents: String?)
