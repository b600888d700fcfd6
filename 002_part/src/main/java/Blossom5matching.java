public class Blossom5matching 

{
	// Load linked C++ library blossom5
	static {
		// Resolves to a platform-specific library file on java.library.path; if it is missing,
		// class initialisation fails before main runs.
		System.loadLibrary("maxMatching");
	}

	//
	// Native methods
	//
	private native int[] getMaximumMatching(int nodeNumber, int edgeNumber, int[] edges);
  
	public static void main(String[] args)
    {
        int nodeNumber = 10;
        // The edges array holds two consecutive entries per edge, so its length is 2 * edgeNumber,
        // here 20.
        int edgeNumber = 10;

        // edges as pairs of end vertices:
        // 0: 0-1
        // 1: 0-3
        // 2: 3-5
        // 3: 2-0
        // 4: 2-3
        // 5: 1-2
        // 6: 1-5
        // 7: 5-6
        // 8: 7-8
        // 9: 9-0
        int[] edges = {0, 1, 0, 3, 3, 5, 2, 0, 2, 3, 1, 2, 1, 5, 5, 6, 7, 8, 9, 0};
        
        // compute maximum matching of this graph
        int[] maximumMatching = new Blossom5matching().getMaximumMatching(nodeNumber, edgeNumber, edges);
        
        System.out.println("size of maximum matching: " + maximumMatching.length);
        System.out.println("maximum matching: ");
        
        // show maximum matching
        for(int edgeIndex = 0; edgeIndex < maximumMatching.length; edgeIndex++)
        {
        		System.out.println("edge " + edgeIndex + ": " + maximumMatching[edgeIndex]);
        }        
    }

    
}
