/*
 * Encodes a string as a PDF417 symbol into a ZXing BitMatrix. The hinted encode checks the format
 * and loads optional hints into a PDF417 encoder, a margin and an error-correction level.
 * encodeCore runs the encoder, rotates the grid when needed to match the requested box's
 * orientation, and picks one integer scale that fits both sides. buildMatrix then copies the grid
 * into a bit matrix framed by the margin.
 */
package app.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

import java.nio.charset.Charset;
import java.util.Map;

public final class Pdf417Writer implements Writer {

	/**
	 * Copies a grid of 0/1 bytes into a matrix padded by margin on every side, setting only cells
	 * equal to 1. Grid row 0 lands at the bottom because y counts down, so the image is flipped
	 * vertically. For example, a grid of 3 rows by 5 columns with margin 2 gives a 9-by-7 matrix,
	 * and row 0 is drawn at y = 4.
	 */
	private static BitMatrix buildMatrix(byte[][] barcodeMatrix, int margin) {
		BitMatrix matrix = new BitMatrix(barcodeMatrix[0].length + 2 * margin, barcodeMatrix.length + 2 * margin);
		matrix.clear();
		for (int row = 0, y = matrix.getHeight() - margin - 1; row < barcodeMatrix.length; row++, y--) {
			byte[] barcodeMatrixRowA = barcodeMatrix[row];
			for (int column = 0, x = margin; column < barcodeMatrix[0].length; column++, x++) {
				if (barcodeMatrixRowA[column] == 1) {
					matrix.set(x, y);
				}
			}
		}
		return matrix;
	}

	private static BitMatrix encodeCore(PDF417 pdf417Encoder, String contents, 
			int errorCorrection, int width, int height, int margin) throws WriterException {
		pdf417Encoder.generateBarcodeLogic(contents, errorCorrection);
		byte[][] barcodeMatrix = pdf417Encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
		// Rotate when exactly one of the box and the grid is taller than it is wide, so that the
		// symbol's long side follows the box's long side.
		int iInvert = (height > width) ^ (barcodeMatrix[0].length < barcodeMatrix.length) ? 1 : 0;
		if (iInvert != 0) {
			barcodeMatrix = rotate(barcodeMatrix);
		}

		// Integer division, and the smaller ratio wins so the symbol fits both ways. A box of
		// 400x200 with a grid 100 wide and 40 high gives 4 and 5, so the scale is 4. A box smaller
		// than the grid gives 0, which falls back to the unscaled grid.
		int scaleX = width / barcodeMatrix[0].length;
		int scaleY = height / barcodeMatrix.length;
		if (scaleX >= scaleY) {
			scaleX = scaleY;
		}
		if (scaleX > 1) {
			// Regenerates at s by 4s to keep the 1:4 module shape, then applies the same rotation,
			// since the encoder's matrix is never rotated.
			byte[][] v = pdf417Encoder.getBarcodeMatrix().getScaledMatrix(scaleX, scaleX << 2);
			if (iInvert != 0) {
				v = rotate(v);
			}
			return buildMatrix(v, margin);
		} else {
			return buildMatrix(barcodeMatrix, margin);
		}
	}

	/**
	 * Turns the grid 90 degrees clockwise: cell (i,j) moves to (j, rows-1-i), so a 2x3 grid
	 * becomes 3x2.
	 */
	private static byte[][] rotate(byte[][] matrix) {
		byte[][] rotatedMatrix = new byte[matrix[0].length][matrix.length];
		for (int i = 0; i < matrix.length; i++) {
			for (int j = 0, ii = matrix.length - i - 1; j < matrix[0].length; j++) {
				rotatedMatrix[j][ii] = matrix[i][j];
			}
		}
		return rotatedMatrix;
	}

	/**
	 * The hint-less form the Writer interface also requires: the defaults below apply.
	 */
	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
		return encode(contents, format, width, height, null);
	}

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints)
			throws WriterException {
		if (format != BarcodeFormat.PDF_417) {
			throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
		}
		PDF417 encoder = new PDF417();
		// These are the defaults unless hints override them. Hint values are read through
		// toString, so both typed values and strings work, but an unparsable margin or level
		// throws. Dimensions must be an actual Dimensions instance because it is cast.
		int margin = 30;
		int errorCorrection = 2;
		if (hints != null) {
			if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
				encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
			}
			if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
				encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
			}
			if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
				Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
				encoder.setDimensions(dimensions.getMinCols(), dimensions.getMaxCols(),
						dimensions.getMinRows(), dimensions.getMaxRows());
			}
			if (hints.containsKey(EncodeHintType.MARGIN)) {
				margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
			}
			if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
				errorCorrection = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
			}
			if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
				encoder.setEncoding(Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString()));
			}
		}
		return encodeCore(encoder, contents, errorCorrection, width, height, margin);
	}

}
