package kr.co.lansano.live.tools.uda;

import java.security.SecureRandom;

/**
 * 0/1 로 채운 행렬의 Row 와 Column 을 맞바꿔
 * 값이 있는 칸이 앞쪽으로 모이도록 재배치함
 */
public class Organizer {

	
	/**
	 * Row 0 and column 0 hold labels, so data cells run from index 1 to 99.
	 */
	private int MAX_ROWS = 100;
	private int MAX_COLS = 100;
	
	private int[][] matrix = new int[MAX_ROWS][MAX_COLS];
	
	private SecureRandom seeder = new SecureRandom();
	
	
	public static void main(String [] args) {
		Organizer org = new Organizer();
		
		org.run();
	}
	
	
	public Organizer() {		
		seeder.setSeed(System.currentTimeMillis());
		seeder.nextInt();
	}
	
	public void run() {
		populate();
		
		print();
		
		arrange();
		
		print();
	}
	
	/**
	 * random 하게 재구성함!!
	 * 
	 * @return void
	 */
	private void populate() {
		
		// Labels start as their own index; swaps carry them along, so after arrange they show
		// where each row and column began.
		for(int i = 0; i < MAX_ROWS; i++) {
			matrix[i][0] = i;
		}
		
		for(int i = 0; i < MAX_COLS; i++) {
			matrix[0][i] = i;
		}
		for(int i = 1; i < MAX_ROWS; i++) {
			for(int j = 1; j < MAX_COLS; j++) {
				// Java's % keeps the sign, giving -3 to 3, yet 0 still comes up one time in four,
				// so about a quarter of cells are 1.
				int v = seeder.nextInt() % 4;
				matrix[i][j] = (v == 0) ? 1 : 0;
			}
		}
	}
	
	private void print() {
		for(int i = 1; i < MAX_ROWS; i++) {
			for(int j = 0; j < MAX_COLS; j++) {
				if(matrix[i][j] > 0)
					System.out.print(matrix[i][j]);
				else
					System.out.print(" ");
			}
			
			System.out.println("");
		}
		
	}
	
	/**
	 * Column 을 먼저, 그 다음 Row 를 순서대로 다시 배치함
	 * 
	 * @return void
	 */
	private void arrange() {

		int startCol = 1;
		// Each row pulls its 1-columns to the front of the unclaimed range; once that reaches
		// MAX_COLS nothing is left to move.
		for(int i = 1; i < MAX_ROWS; i++) {
			startCol = arrangeColumn(startCol, i);
			if(startCol >= MAX_COLS)
				break;
		}
		
		
		int startRow = 1;
		for(int i = 1; i < MAX_COLS; i++) {
			startRow = arrangeRow(startRow, i);
			if(startRow >= MAX_ROWS)
				break;
		}
		
	}
	
	
	/**
	 * 해당 컬럼의 값이 존재하는 Row 를 구하여
	 * 순서대로 앞으로 땡겨져 정렬시켬
	 * 
	 * @param startRow
	 * @param col
	 * @return int
	 */
	private int arrangeRow(int startRow, int col) {
		
		int currentRow = startRow;
		for(int i = startRow; i < MAX_ROWS; i++) {
			if(matrix[i][col] > 0) {
				swapRow(currentRow, i);
				currentRow++;
			}
		}
		
		return currentRow;
	}
	
	/**
	 * 해당하는 Row 값이 존재하는 col 을 구하여
	 * 최대한 범위가 줄도록 재배치함
	 * 
	 * @param startCol
	 * @param row
	 * @return int
	 */
	private int arrangeColumn(int startCol, int row) {
		
		int currentCol = startCol;
		for(int i = startCol; i < MAX_COLS; i++) {
			if(matrix[row][i] > 0) {
				swapColumn(currentCol, i);
				currentCol++;
			}
		}
		
		return currentCol;
	}
	
	private void swapRow(int r1, int r2) {
		
		System.out.println("swap row " + r1 + "," + r2 );
		
		for(int i = 0; i < MAX_COLS; i++) {
			int temp = matrix[r1][i];
			matrix[r1][i] = matrix[r2][i];
			matrix[r2][i] = temp;
		}
	}
	
	private void swapColumn(int c1, int c2) {
		
		System.out.println("swap column " + c1 + "," + c2 );

		for(int i = 0; i < MAX_ROWS; i++) {
			int temp = matrix[i][c1];
			matrix[i][c1] = matrix[i][c2];
			matrix[i][c2] = temp;
		}
	}
}
