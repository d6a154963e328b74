import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ScoreTable 
{
	// Declare the size of the high score table
	public final static int SIZE = 10;
	// Arrays to hold the names and scores in the high score table
	// Each index corresponds to the position in the table
	public  String names[] = new String[SIZE];
	public  int    scores[] = new int[SIZE];
	

	public String storeName = null;
	
	
	// The constructor
	public ScoreTable(String store)
	{
		// Set the store name
		storeName = store;
		

		// Default names and scores
		for(int i = 0; i < SIZE; i++){
			names[i] = "ABC";
			// Defaults run 0, 100 ... 900 by index, so the table starts in ascending order;
			// sortScores turns it to descending.
			scores[i] = 100*i;
		}

	}
	
	// Method to insert the new high score in the correct index
	public void insertScore(int rank, String name, int score)
	{
		// Only slots from rank upward are copied, so the shift reads old values and not ones it
		// has just overwritten.
		String tempStringArray[] = new String[SIZE];
		int tempIntArray[] = new int[SIZE];
		int i;
		
		// Copy the values to a temporary array
		for(i = rank; i < SIZE; i++)
		{
			tempStringArray[i] = names[i];
			tempIntArray[i] = scores[i];
		}

		// Shift the values in the table
		for(i = rank; i < SIZE - 1; i++)
		{
			names[i + 1] = tempStringArray[i];
			scores[i + 1] = tempIntArray[i];
		}
		
		// A rank of SIZE or more changes nothing; a negative rank, such as -1 from findRank, fails
		// on the arrays.
		if(rank <= SIZE - 1) // Replace the slot
		{
			names[rank] = name;
			scores[rank] = score;
		}
	}
	
	// Method to find the table rank 
	public int findRank(int scoreIn)
	{
		// Return the first position whose score is beaten
		for(int i = 0; i < SIZE; i++)
		{
			// The test is strict, so a tie does not place: a score of 500 against a table holding
			// 500 ranks below it.
			if(scoreIn > scores[i]) return i;
		}
		// -1 means the score beats no entry in the table.
		return -1;
	}
	
	// Method which paints the scores to the screen
	public void drawTable(int xPos, int yPos, Graphics g, int col)
	{	
		// Initialisation
		int rank = 1;
		
		// Print the rank, the name and the score
		g.setColor(col);
		for(int i = 0; i < SIZE; i++)
		{
			g.drawString("" + rank + ".  ", xPos, yPos + i*13, 0);
			g.drawString("" + names[i], xPos + 20, yPos  + i*13, 0);
			g.drawString("" + scores[i], xPos + 60, yPos + i*13, 0);
			rank++;
		}
	}
	
	
		// Method which paints the scores to the screen, drawing the given
		// row in white when bit 8 of the flags is set
	public void drawTableHighlight(int xPos, int yPos, Graphics g, int col, int row, int flags)
	{	
		// Initialisation
		int rank = 1;
		
		// Print the rank, the name and the score
		
		for(int i = 0; i < SIZE; i++)
		{
		
			g.setColor(col);	
			if (i == row) {
				// flags&8 tests the bit of value 8, so callers can make the row blink by toggling
				// it.
				if ((flags&8) ==8) g.setColor(0xffffffff);
				g.drawString("" + rank + ".  ", xPos, yPos + i*13, 0);
				g.drawString("" + names[i], xPos + 20, yPos  + i*13, 0);
				g.drawString("" + scores[i], xPos + 60, yPos + i*13, 0);
			}
			else {
			
			
				g.drawString("" + rank + ".  ", xPos, yPos + i*13, 0);
				g.drawString("" + names[i], xPos + 20, yPos  + i*13, 0);
				g.drawString("" + scores[i], xPos + 60, yPos + i*13, 0);
			}	
			rank++;
		}
	}
		
	public void sortScores()
	{
		for(int i=0; i<SIZE; i++)
		{
			// This is a bubble sort into descending order. SIZE passes are always enough, and
			// equal scores keep their order.
			for(int k=0; k<SIZE-1; k++)
			{
				if(scores[k]<scores[k+1])
				{
					int tempScore=scores[k+1];
					String tempName=names[k+1];
					scores[k+1]=scores[k];
					names[k+1]=names[k];
					scores[k]=tempScore;
					names[k]=tempName;
				}
			}
		}
	}
	// Save the High Score records
	// Takes a boolean type argument to specify if the is the 
	// first save or subsequent saves.
	public void saveRecords(boolean firstSave) {
	    RecordStore rs = null;
	    try {
	        // Load or create the RecordStore.
	        rs = RecordStore.openRecordStore(storeName, true);
	    } catch (RecordStoreException re) {
	        return;
	    }
	    try {
	    	// Add the names and scores to the record store
	        if (firstSave) {
	            // Add the names
	        	for(int i = 0; i < SIZE; i++){
	        		// The length passed is in chars, not bytes, so this matches getBytes only
	        		// while each char encodes to one byte.
	        		rs.addRecord(names[i].getBytes(), 0, names[i].length());
	        	}
	        	// Add the scores
	        	for(int i = 0; i < SIZE; i++){
	        		String scoreString = ""+scores[i];
	        		rs.addRecord(scoreString.getBytes(), 0, scoreString.length());
	        	}
	        	
	        } else {
	        	//Overwrite the names
	        	for(int i = 1; i < SIZE + 1; i++){
	        		rs.setRecord(i, names[i-1].getBytes(), 0, names[i-1].length());
	        	}
	        	//Overwrite the scores
	        	for(int i = 1; i < SIZE + 1; i++){
	        		String scoreString = ""+scores[i-1]+"";
	        		rs.setRecord(i+ 1*SIZE, scoreString.getBytes(), 0, scoreString.length());
	        	}
	        }
	        rs.closeRecordStore();
	    } catch (RecordStoreException re) {
	        try { rs.closeRecordStore(); } catch (RecordStoreException ce) { }
	        return;
	    }
	}
	// Load the records
	public void loadRecords() {
		RecordStore rs = null;
	    try {
	        // Open the existing RecordStore.
	        rs = RecordStore.openRecordStore(storeName, false);
	    } catch (RecordStoreException re) {
	        return;
	    }
	    try {
	    	byte recData[];
	    	String scoreString = new String();
	    	for(int i = 1; i < SIZE + 1; i++){
	    		recData = rs.getRecord(i);
	    		String name = new String(recData);
	    		names[i - 1] = name;
	    	}
	    	for(int i = 1; i < SIZE + 1; i++){
	    		// Score records follow the ten name records, so IDs 11..20.
	    		recData = rs.getRecord(i + 1*SIZE);
	    		scoreString = new String(recData);
	    		// A non-numeric record throws NumberFormatException, which this catch does not
	    		// handle.
	    		scores[i - 1] = Integer.parseInt(scoreString);
	    	}
	    	rs.closeRecordStore();
	    } catch (RecordStoreException re) {
	        try { rs.closeRecordStore(); } catch (RecordStoreException ce) { }
	        return;
	    }
	}
}
