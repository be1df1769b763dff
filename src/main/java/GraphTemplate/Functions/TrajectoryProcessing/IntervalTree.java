package GraphTemplate.Functions.TrajectoryProcessing;

/**
 * Binary search tree of intervals ordered by start; each node keeps the largest end found in its
 * subtree.
 */
public class IntervalTree {

    private static class Node {
        Interval interval;
        long maxEnd;
        Node left, right;

        Node(Interval interval){
            this.interval = interval;
            this.maxEnd = interval.end;
        }
    }

    private Node root = null;

    public void insert(Interval in){
        if( root == null ){
            root = new Node(in);
            return;
        }
        Node n = root;
        while( true ){
            n.maxEnd = Math.max(n.maxEnd, in.end);
            if( in.start < n.interval.start ){
                if( n.left == null ){ n.left = new Node(in); return; }
                n = n.left;
            } else {
                if( n.right == null ){ n.right = new Node(in); return; }
                n = n.right;
            }
        }
    }
}
