/*
 * Builds a random tree of branches, turns it into textured triangle meshes and animates branch
 * width and leaves. buildSkeleton grows a binary tree whose child widths derive from the parent's
 * width, and subdivide cuts each long branch into a chain of short segments. computeVertices2
 * walks the tree depth first with a stack of affine matrices, giving each branch a quad or a
 * five-vertex fan, a tip centre and, for childless branches, leaf triangles. getVertices,
 * getBounds and scale read _vertices, which only computeVertices2 fills, while getVertices and
 * getLeafVertices return scaled copies for drawing, driven by the on flag, _l_percent and
 * incDisease.
 */
package org.jalroza.parcoeur.Models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Rectangle;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Branch with up to 2 children
 */
public class BranchModel {
    /**
     * Longest length a segment keeps after subdivide; a longer branch is cut into (int)(length /
     * 15) equal parts.
     */
    private static final int MAX_LENGTH = 15;
    /**
     * Each childless branch gets this many leaf triangles, 15 floats each, in computeLeafs.
     */
    private static final int NB_LEAFS = 50;
    /**
     * Leaf centres are placed at a random distance below this from the branch tip.
     */
    private static final float LEAF_R = 70;
    /**
     * Distance from a leaf's centre to each of its two other corners.
     */
    private static final float LEAF_SIZE = 20;
    /**
     * u given to a leaf's third vertex; incDisease shifts a leaf's u values until the centre's u
     * reaches it, then lets the leaf fall.
     */
    private static final float RIGHT_LEAF_BOUND = 0.1171875f;
    private static final float ANGLE = (float) (Math.PI / 5);           // max angle between parent and children

    /**
     * Depth from the root, which is 0; compared with MAX_BROW in buildSkeleton and recomputed by
     * subdivide.
     */
    private int _row;

    private BranchModel _parent;
    /**
     * Ordered; computeVertices2 treats index 0 as the first child and reads at most two.
     */
    private final List<BranchModel> _children = new ArrayList<BranchModel>();
    private final float _width;                             // branch width
    private float _length;                                  // branch length
    private float _angle                        = 0;                // angle between this and its parent

    /**
     * Five floats per vertex (x, y, packed colour, u, v); computeVertices2 sets 4 vertices for
     * zero or one child and 5 for two children.
     */
    private float[] _vertices                   = null;
    private short[] _triangles                  = null;

    /**
     * Leaf mesh in the same five-float layout, three vertices per leaf, null until the branch gets
     * leaves.
     */
    private float[] _l_vertices;
    private short[] _l_triangles;

    /**
     * Scale around the tip for leaves that are not falling; also frozen into a leaf's entry when
     * it starts to fall.
     */
    public float _l_percent = 0;

    /**
     * getVertices returns null until setOn is called.
     */
    private boolean _on = false;
    /**
     * Zero means the leaf still hangs; a positive value is the scale the leaf keeps while it
     * drops.
     */
    private float[] _leaf_fall;                             // fall percent of each leaf
    /**
     * Raised by 0.07 per incDisease call up to 1; sets what share of the leaf floats incDisease
     * reaches.
     */
    private float _disease = 0;

    /**
     * Returns a fresh copy with the width scaled by fpercent2: base vertices move toward the
     * parent's tip centre, top vertices toward this branch's own tip, so 0 gives a thin strip from
     * tip to tip and 1 the full branch. The parent's tip is set first by the preorder walk of
     * computeVertices2. Example: x 10 with centre 20 and fpercent2 0.5 gives (10 - 20) * 0.5 + 20
     * = 15.
     */
    public float[] getVertices(float fpercent2)
    {
        if(isOff())
            return null;
        float[] tmp = new float[ _vertices.length ];
        float cxParent, cyParent;
        if( _parent != null ) {
            cxParent = _parent._cx2;
            cyParent = _parent._cy2;
        }
        else {
            // The root has no parent tip, so its base centre is the midpoint of the first vertex
            // and the last one, whose x and y sit at length-5 and length-4.
            cxParent = (_vertices[0]+_vertices[ _vertices.length-5 ])/2;
            cyParent = (_vertices[1]+_vertices[ _vertices.length-4 ])/2;
        }
        // computeVertices2 produces only these two sizes; colour and uv floats are copied
        // unchanged.
        if( _vertices.length == 20) {   // 2 triangles
            // p1
            tmp[0] = (_vertices[0] - cxParent) * fpercent2 + cxParent;
            tmp[1] = (_vertices[1] - cyParent) * fpercent2 + cyParent;
            tmp[2] = _vertices[2];
            tmp[3] = _vertices[3];
            tmp[4] = _vertices[4];
            // p2
            tmp[5] = (_vertices[5] - _cx2) * fpercent2 + _cx2;
            tmp[6] = (_vertices[6] - _cy2) * fpercent2 + _cy2;
            tmp[7] = _vertices[7];
            tmp[8] = _vertices[8];
            tmp[9] = _vertices[9];
            // p3
            tmp[10] = (_vertices[10] - _cx2) * fpercent2 + _cx2;
            tmp[11] = (_vertices[11] - _cy2) * fpercent2 + _cy2;
            tmp[12] = _vertices[12];
            tmp[13] = _vertices[13];
            tmp[14] = _vertices[14];

            // Vertex 3 is the other base corner, so it scales toward the parent tip like vertex 0.
            tmp[15] = (_vertices[15] - cxParent) * fpercent2 + cxParent;
            tmp[16] = (_vertices[16] - cyParent) * fpercent2 + cyParent;
            tmp[17] = _vertices[17];
            tmp[18] = _vertices[18];
            tmp[19] = _vertices[19];
        }
        else if( _vertices.length == 25) {   // 3 triangles
            // p1
            tmp[0] = (_vertices[0]-cxParent)*fpercent2+cxParent;
            tmp[1] = (_vertices[1]-cyParent)*fpercent2+cyParent;
            tmp[2] = _vertices[2];
            tmp[3] = _vertices[3];
            tmp[4] = _vertices[4];
            // p2
            tmp[5] = (_vertices[5]-_cx2)*fpercent2+_cx2;
            tmp[6] = (_vertices[6]-_cy2)*fpercent2+_cy2;
            tmp[7] = _vertices[7];
            tmp[8] = _vertices[8];
            tmp[9] = _vertices[9];
            // p3
            tmp[10] = (_vertices[10]-_cx2)*fpercent2+_cx2;
            tmp[11] = (_vertices[11]-_cy2)*fpercent2+_cy2;
            tmp[12] = _vertices[12];
            tmp[13] = _vertices[13];
            tmp[14] = _vertices[14];
            // p4
            tmp[15] = (_vertices[15]-_cx2)*fpercent2+_cx2;
            tmp[16] = (_vertices[16]-_cy2)*fpercent2+_cy2;
            tmp[17] = _vertices[17];
            tmp[18] = _vertices[18];
            tmp[19] = _vertices[19];

            // In the fan, vertices 1 to 3 form the top edge and vertices 0 and 4 the base.
            tmp[20] = (_vertices[20]-cxParent)*fpercent2+cxParent;
            tmp[21] = (_vertices[21]-cyParent)*fpercent2+cyParent;
            tmp[22] = _vertices[22];
            tmp[23] = _vertices[23];
            tmp[24] = _vertices[24];
        }
        return tmp;
    }

    public List<BranchModel> getChildren() {
        return _children;
    }

    /**
     * Centre of the top edge of this branch's mesh, where children and leaves attach; set by
     * computeVertices2 and moved by scale.
     */
    private float _cx2, _cy2;

    /**
     * Links itself into the parent's children once, checked with contains, and keeps the given
     * length; subdivide uses it for new segments.
     */
    private BranchModel( BranchModel parent, float length, float width, float angle )
    {
        this._parent = parent;
        if (this._parent != null) {
            this._row = this._parent.getRow() + 1;
            if (!this._parent._children.contains(this)) {
                this._parent.getChildren().add(this);
            }
        }
        else
            this._row = 0;
        this._length = length;

        this._width = width;
        this._angle = angle;
    }

    /**
     * Unlike the four-argument constructor this does not join the parent's children, so the caller
     * must. Length derives from width, e.g. 35 gives (int)(35^0.6 * 20) = (int)168.8 = 168.
     */
    private BranchModel(BranchModel branchModel, float width)
    {
        if( branchModel == null )
            _row = 0;
        else
            _row = branchModel.getRow()+1;
        _parent = branchModel;

        _width = width;

        _length = length_func(_width);
    }

    private BranchModel(BranchModel branchModel, float width, float angle )
    {
        this( branchModel, width );

        _angle = angle;
    }

    /**
     * Truncates to a whole number, so narrower branches are shorter: width 1 gives 20.
     */
    private static int length_func(float x)
    {
        return (int) (Math.pow(x, 0.6) * 20);
    }

    private int getRow() {
        return _row;
    }
    private float getWidth() {
        return _width;
    }

    public short[] getTriangles() {
        return _triangles;
    }

    public boolean isOff() {
        return !_on;
    }

    public void setOn() {
        _on = true;
    }

    /**
     * Compute the vertices of every branch of the tree
     * @param affine2
     */
    public static void computeVertices2(BranchModel branchModel, Affine2 affine2) {
        // Each node with children pushes its own matrix before descending to child 0, so at a
        // childless branch the stack top is the parent's matrix. The walk-up pops one matrix per
        // level, and a first child of a two-child parent hands over to the second child using the
        // peeked parent matrix.
        Affine2 new_affine2;
        Stack<Affine2> stack = new Stack<Affine2>();
        float hwidth, length;

        while( branchModel != null )
        {
            hwidth = branchModel._width / 2;
            length = branchModel._length;               // for convenient
            int children_size = branchModel._children.size();

            // Local corners P1 (-hw, 0), P2 (-hw, length), P3 (hw, length), P4 (hw, 0) are mapped
            // through the matrix columns m00/m10 and m01/m11 plus translation m02/m12.
            float x1 = -affine2.m00 * hwidth + affine2.m02;
            float y1 = -affine2.m10 * hwidth + affine2.m12;

            float x2 = -affine2.m00 * hwidth + affine2.m01 * length + affine2.m02;
            float y2 = -affine2.m10 * hwidth + affine2.m11 * length + affine2.m12;

            float x3 = affine2.m00 * hwidth + affine2.m01 * length + affine2.m02;
            float y3 = affine2.m10 * hwidth + affine2.m11 * length + affine2.m12;

            float x4 = affine2.m00 * hwidth + affine2.m02;
            float y4 = affine2.m10 * hwidth + affine2.m12;

            // A childless branch keeps its full rectangle, with u from 0 to 0.78125 and v from 0
            // to 0.5.
            if( children_size == 0)
            {
                // Quad P1-P2-P3-P4
                branchModel._vertices = new float[]{
                        x1, y1, Color.WHITE.toFloatBits(), 0, 0,
                        x2, y2, Color.WHITE.toFloatBits(), 0, 0.5f,
                        x3, y3, Color.WHITE.toFloatBits(), 0.78125f, 0.5f,
                        x4, y4, Color.WHITE.toFloatBits(), 0.78125f, 0};
                // Triangles 0-1-2 and 2-3-0 cover the quad.
                branchModel._triangles = new short[]{0, 1, 2, 2, 3, 0};

                branchModel._cx2 = (x2+x3)/2;
                branchModel._cy2 = (y2+y3)/2;
                // Add leafs
                branchModel.computeLeafs();

                // get back to parent node
                BranchModel parent = branchModel._parent;
                // Climbs until an ancestor has an unvisited second child; if none, parent ends
                // null and the walk is over.
                while( parent != null ) {
                    List<BranchModel> children = parent._children;
                    if (children.size() == 2 && branchModel == children.get(0)) {
                        // go on with the second child
                        BranchModel branchModel1 = children.get(1);
                        new_affine2 = new Affine2(stack.peek());
                        // width1 / (width1 + width2) * parent width is the first child's share of
                        // the top edge, the left_part used when descending. Half of it about the
                        // centre equals the -hwidth + right_part / 2 used there: parent 10,
                        // children 6 and 4 give -3 and -5 + 2 = -3.
                        float width1 = branchModel._width,
                                width2 = branchModel1._width,
                                right_part = (width1 / (width1 + width2)) * parent._width;
                        // Mirrors the descent: a first child with negative angle sat on the +x
                        // side, so the second goes to -x.
                        if (branchModel._angle < 0)
                            new_affine2.translate(-right_part / 2, parent._length);
                        else
                            new_affine2.translate(right_part / 2, parent._length);
                        new_affine2.rotateRad(branchModel1._angle);
                        affine2 = new_affine2;
                        branchModel = branchModel1;
                        break;
                    } else {
                        // remove old matrix
                        BranchModel parent1 = parent._parent;
                        // Drops the parent's own matrix on leaving its subtree, so the top is
                        // again the grandparent's for the next check.
                        affine2 = stack.pop();
                        branchModel = parent;
                        parent = parent1;
                    }
                }
                if( parent == null )
                    break;
            } else {
                // save current matrix
                stack.push(affine2);
                // new matrix
                new_affine2 = new Affine2(affine2);
                // The single child's base sits at the parent's top centre, and P2/P3 take the
                // child's base corners so the parent meets the child without a gap.
                if (children_size == 1) {
                    new_affine2.translate(0, length);
                    BranchModel branchModel1 = branchModel._children.get(0);
                    new_affine2.rotateRad(branchModel1._angle);
                    float hL_width = branchModel1._width / 2;
                    float hL_x2 = -new_affine2.m00 * hL_width + new_affine2.m02;   // P2
                    float hL_y2 = -new_affine2.m10 * hL_width + new_affine2.m12;
                    float hL_x3, hL_y3;
                    hL_x3 = new_affine2.m00 * hL_width + new_affine2.m02;      // P3
                    hL_y3 = new_affine2.m10 * hL_width + new_affine2.m12;
                    branchModel._vertices = new float[]{
                            x1, y1, Color.WHITE.toFloatBits(), 0, 0,
                            hL_x2, hL_y2, Color.WHITE.toFloatBits(), 0, 0.5f,
                            hL_x3, hL_y3, Color.WHITE.toFloatBits(), 0.78125f, 0.5f,
                            x4, y4, Color.WHITE.toFloatBits(), 0.78125f, 0};
                    branchModel._triangles = new short[]{0, 1, 2, 2, 3, 0};

                    branchModel._cx2 = (hL_x2+hL_x3)/2;
                    branchModel._cy2 = (hL_y2+hL_y3)/2;
                } else {
                    // Two children split the parent's top edge in proportion to their widths:
                    // width 10 with children 6 and 4 gives left_part 6 and right_part 4.
                    BranchModel branchModel1 = branchModel._children.get(0),
                            branchModel2 = branchModel._children.get(1);
                    float M_width1 = branchModel1._width,
                            M_width2 = branchModel2._width,
                            tot_width = M_width1 + M_width2,
                            M_percent1 = M_width1 / tot_width,
                            left_part = M_percent1 * branchModel._width,
                            right_part = branchModel._width - left_part;
                    Affine2 new_affine22 = new Affine2(new_affine2);
                    // A negative first-child angle puts its base on the +x half at hwidth -
                    // left_part/2 and the second child on the -x half; otherwise the sides swap.
                    if( branchModel1._angle < 0 ) {
                        new_affine2.translate( hwidth-left_part/2, length );
                        new_affine2.rotateRad( branchModel1._angle );
                        new_affine22.translate( -hwidth+right_part/2, length );
                        new_affine22.rotateRad(branchModel2._angle);
                    }
                    else {
                        new_affine2.translate( -hwidth+left_part/2, length );
                        new_affine2.rotateRad( branchModel1._angle );
                        new_affine22.translate( hwidth-right_part/2, length );
                        new_affine22.rotateRad(branchModel2._angle);
                    }

                    // P2
                    float hL_width = branchModel1._width / 2;
                    float hL_x2 = -new_affine2.m00 * hL_width + new_affine2.m02;
                    float hL_y2 = -new_affine2.m10 * hL_width + new_affine2.m12;
                    // P3
                    float hL_x3 = new_affine2.m00 * hL_width + new_affine2.m02;
                    float hL_y3 = new_affine2.m10 * hL_width + new_affine2.m12;

                    // P2'
                    float hL_width2 = branchModel2._width / 2;
                    float hL_x5 = -new_affine22.m00 * hL_width2 + new_affine22.m02;
                    float hL_y5 = -new_affine22.m10 * hL_width2 + new_affine22.m12;
                    // P3'
                    float hL_x5_2 = new_affine22.m00 * hL_width2 + new_affine22.m02;
                    float hL_y5_2 = new_affine22.m10 * hL_width2 + new_affine22.m12;

                    // The top edge runs from the -x child's outer corner through its inner corner
                    // to the +x child's outer corner; the inner corner's u is its x share of that
                    // edge scaled into 0..0.78125.
                    if (branchModel1._angle < 0) {
                        branchModel._vertices = new float[]{
                                x1, y1, Color.WHITE.toFloatBits(), 0, 0,
                                hL_x5, hL_y5, Color.WHITE.toFloatBits(), 0, 0.5f,
                                hL_x5_2, hL_y5_2, Color.WHITE.toFloatBits(), (hL_x5_2-hL_x5)*.78125f/(hL_x3-hL_x5), .5f,
                                hL_x3, hL_y3, Color.WHITE.toFloatBits(),  0.78125f, 0.5f,
                                x4, y4, Color.WHITE.toFloatBits(), 0.78125f, 0};
                        // Three triangles fan from vertex 0: 0-1-2, 0-2-3 and 3-4-0.
                        branchModel._triangles = new short[]{0, 1, 2, 0, 2, 3, 3, 4, 0};
                        // The tip centre is the midpoint of the two outer corners, not either
                        // child's base centre.
                        branchModel._cx2 = (hL_x5+hL_x3)/2;
                        branchModel._cy2 = (hL_y5+hL_y3)/2;
                    }
                    else {
                        branchModel._vertices = new float[]{
                                x1, y1, Color.WHITE.toFloatBits(), 0, 0,
                                hL_x2, hL_y2, Color.WHITE.toFloatBits(), 0, 0.5f,
                                hL_x3, hL_y3, Color.WHITE.toFloatBits(), (hL_x3-hL_x2)*.78125f/(hL_x5_2-hL_x2), .5f,
                                hL_x5_2, hL_y5_2, Color.WHITE.toFloatBits(), 0.78125f, 0.5f,
                                x4, y4, Color.WHITE.toFloatBits(), 0.78125f, 0};
                        branchModel._triangles = new short[]{0, 1, 2, 0, 2, 3, 3, 4, 0};
                        branchModel._cx2 = (hL_x2+hL_x5_2)/2;
                        branchModel._cy2 = (hL_y2+hL_y5_2)/2;
                    }
                }
                // Descends into the first child; the second child's matrix is rebuilt on the
                // walk-up, not kept.
                branchModel = branchModel._children.get(0);
                affine2 = new_affine2;
            }
        }
    }

    /**
     * Subdivide all the branches into parts no longer than MAX_LENGTH
     */
    public static BranchModel subdivide(BranchModel bn0)
    {
        // Returns the topmost node: the first new segment when bn0 is split, otherwise bn0.
        BranchModel g_bn0 = bn0;
        boolean is_set = false;

        // Splits into count equal segments of angle / count each, so the chain keeps the total
        // turn but bends gradually: length 168 gives count 11, parts of about 15.27 and 10 new
        // segments above bn0.
        if ( bn0._length > MAX_LENGTH) {
            int count = (int) (bn0._length / MAX_LENGTH);
            float part_length = bn0._length / count;
            float part_angle = bn0._angle / count;
            BranchModel p_bn = bn0._parent;
            // New segments chain from bn0's old parent, each joining the previous one's children
            // through the four-argument constructor.
            for (int i = 0; i < count - 1; i++) {
                p_bn = new BranchModel( p_bn, part_length, bn0._width, part_angle );
                if( ! is_set  ) {
                    g_bn0 = p_bn;
                    is_set = true;
                }
            }
            // bn0 becomes the last segment, hung under the last new one.
            bn0._angle = part_angle;
            bn0._parent = p_bn;
            bn0._length = part_length;
            if( ! bn0._parent._children.contains(bn0) )
                bn0._parent.getChildren().add(bn0);         // Add bn0 to its new parent
            bn0._row = bn0._parent.getRow() + 1;
        } else {
            bn0._row = bn0._parent.getRow() + 1;
            g_bn0 = bn0;
        }
    // then compute sub-branches
        BranchModel bs1 = null, bs2 = null;
        // Children are saved and the list cleared before recursing; a child that gets split
        // re-links by adding its first new segment to bn0's children, and child 0 goes first so
        // order is kept.
        switch ( bn0._children.size() ) {
            case 1:
                bs1 = bn0._children.get(0);
                break;
            case 2:
                bs1 = bn0._children.get(0);
                bs2 = bn0._children.get(1);
                break;
        }
        bn0.getChildren().clear();
        // repeat the process for all sub-branches
        if( bs1 != null )
            subdivide(bs1);
        if( bs2 != null )
            subdivide(bs2);

        return g_bn0;           // root..
    }

    /**
     * compute the bounding box
     * @return bounding box
     */
    public Rectangle getBounds()
    {
        // min starts at 10000 and max at -10000; the loop steps 5 floats per vertex to read only x
        // and y.
        float max_x = -10000, max_y = -10000, min_x = 10000, min_y = 10000;
        for( int i=0 ; i<_vertices.length ; i+=5 ) {
            if( _vertices[i] < min_x )
                min_x = _vertices[i];
            if( _vertices[i+1] < min_y )
                min_y = _vertices[i+1];
            if( _vertices[i] > max_x )
                max_x = _vertices[i];
            if( _vertices[i+1] > max_y )
                max_y = _vertices[i+1];
        }

        // Merges every child's bounds recursively, so the result covers the subtree's branch
        // meshes but not the leaf triangles.
        Rectangle rec = new Rectangle(min_x, min_y, max_x-min_x, max_y-min_y);
        // merge children bounds
        for( BranchModel child : getChildren() )
            rec = rec.merge( child.getBounds() );
        return rec;
    }

    /**
     * Sends x to x * lengthX + moveX and y to y * lengthY + moveY down the subtree; lengthX 2 and
     * moveX 10 send x 5 to 20.
     */
    public void scale(float lengthX, float moveX, float lengthY, float moveY)
    {
        for( int i=0 ; i<_vertices.length ; i+=5 ) {
            _vertices[i] = _vertices[i] * lengthX + moveX;
            _vertices[i+1] = _vertices[i+1] * lengthY + moveY;
        }

        if( _l_vertices != null ) {
            for( int i=0 ; i<_l_vertices.length ; i+=5 ) {
                _l_vertices[i] = _l_vertices[i] * lengthX + moveX;
                _l_vertices[i+1] = _l_vertices[i+1] * lengthY + moveY;
            }
        }

        // The tip moves too, so later scaling in getVertices and getLeafVertices centres on the
        // moved point.
        _cx2 = _cx2 * lengthX + moveX;
        _cy2 = _cy2 * lengthY + moveY;

        for( BranchModel bs : getChildren() )
            bs.scale( lengthX, moveX, lengthY, moveY );
    }

    /**
     * Each node whose row is not MAX_BROW gets two children, so a child at row MAX_BROW stays
     * childless; returns the root, a new width-35 node when branchModel is null.
     */
    public static BranchModel buildSkeleton( BranchModel branchModel, int MAX_BROW )
    {
        BranchModel p_bn;

        if( branchModel == null)
            p_bn = new BranchModel( null, 35 );		// parent
        else {
            // check if we are not arrived to the last row
            if( branchModel.getRow() == MAX_BROW )
                return null;
            p_bn = branchModel;
        }

        // p_w is the parent width
        float p_w = p_bn.getWidth();
        // Left width is 10% to just under 100% of the parent's.
        float l_w = (float) (Math.random() * 0.9 + 0.1) * p_w;		// [0.1 - 1[ of p_w
        // Right is 1.2 times the remainder, so the pair is wider than the parent: parent 35 and
        // left 19.25 give right 1.2 * 15.75 = 18.9.
        float r_w = 1.2f * (p_w - l_w);
        // Right takes a = ANGLE * l / (r + l) and left a - ANGLE, so the children differ by
        // exactly ANGLE and the wider one deviates less. With 19.25 and 18.9, a ≈ 0.317 rad and
        // left ≈ -0.311 rad.
        float l_angle = newAngle(r_w, l_w);
        float r_angle = l_angle;
        l_angle = -ANGLE + l_angle;                // left branch

        // Mirrors both angles half the time, swapping the side each child leans to.
        if ( Math.random() >= 0.5) {
            r_angle = -r_angle;
            l_angle = -l_angle;
        }
        // left bs & right bs
        if( l_w > 0)
        {
            // The three-argument constructor does not link to the parent, hence the explicit add;
            // the recursive return value is unused.
            BranchModel left_bs = new BranchModel( p_bn, l_w, l_angle );
            p_bn.getChildren().add(left_bs);
            buildSkeleton(left_bs, MAX_BROW);
        }
        BranchModel right_bs = new BranchModel( p_bn, r_w, r_angle);
        p_bn.getChildren().add(right_bs);
        buildSkeleton(right_bs, MAX_BROW);

        return p_bn;
    }

    /**
     * Leafs
     **/

    private void computeLeafs() {
        // Built only for childless branches around _cx2/_cy2, so the tip must be set first.
        _l_vertices = new float[NB_LEAFS * 15];
        _l_triangles = new short[NB_LEAFS * 3];
        _leaf_fall = new float[NB_LEAFS];
        for (int i = 0, j = 0, k = 0; i < NB_LEAFS; i++, j += 15, k += 3) {
            // r is uniform in [0, 70), so leaves crowd nearer the tip than a uniform disc would.
            float r = (float) Math.random() * LEAF_R;
            double angle1 = Math.random() * Math.PI * 2;
            float cx = _cx2 + r * (float) Math.cos(angle1);
            float cy = _cy2 + r * (float) Math.sin(angle1);
            // Take 2 more points around the center
            double angle2 = Math.random() * Math.PI * 2;
            float ax = cx + LEAF_SIZE * (float) Math.cos(angle2);
            float ay = cy + LEAF_SIZE * (float) Math.sin(angle2);
            // Corners 20 units out and 1.04 rad apart make a nearly equilateral triangle.
            double angle3 = angle2 + 1.04;          // 60°
            float bx = cx + LEAF_SIZE * (float) Math.cos(angle3);
            float by = cy + LEAF_SIZE * (float) Math.sin(angle3);

            // Centre vertex first, then the two corners; u is 0 except on the third vertex.
            _l_vertices[j] = cx;
            _l_vertices[j + 1] = cy;
            _l_vertices[j + 2] =Color.WHITE.toFloatBits();
            _l_vertices[j + 3] = 0; // uv
            _l_vertices[j + 4] = 0.5078125f;

            _l_vertices[j + 5] = ax;
            _l_vertices[j + 6] = ay;
            _l_vertices[j + 7] = Color.WHITE.toFloatBits();
            _l_vertices[j + 8] = 0;
            _l_vertices[j + 9] = 0.6640625f;

            _l_vertices[j + 10] = bx;
            _l_vertices[j + 11] = by;
            _l_vertices[j + 12] = Color.WHITE.toFloatBits();
            _l_vertices[j + 13] = RIGHT_LEAF_BOUND;
            _l_vertices[j + 14] = 0.578125f;

            // Each leaf adds three vertices, so vertex numbers equal k and indices run 0..149
            // without sharing.
            _l_triangles[k] = (short) k;
            _l_triangles[k + 1] = (short) (k + 1);
            _l_triangles[k + 2] = (short) (k + 2);
        }
    }

    /**
     * Besides the scaled copy, each call lowers falling leaves by 0 to 3 units in the stored mesh,
     * so the drop advances per call.
     */
    public float[] getLeafVertices( )
    {
        if( _l_vertices == null )
            return null;
        float tmp[]=new float[ _l_vertices.length ];
        for( int i=0, j=0 ; i<_l_vertices.length ; i+=15, j++ ) {
            float fpercent;
            // A falling leaf's shown y is (y - cy) * f + cy, which stays above 250 exactly while
            // stored y exceeds (250 - cy) / f + cy: cy 400 and f 0.5 let it drop until stored y ≤
            // 100, shown as 250.
            if( _leaf_fall[j] > 0 ) {
                // fall down by x pixels
                if( _l_vertices[i+1]  >  (250-_cy2)/_leaf_fall[j]+_cy2 ) {
                    float delta = (float)(Math.random() * 3);
                    _l_vertices[i+1] -= delta;
                    _l_vertices[i+6] -= delta;
                    _l_vertices[i+11] -= delta;
                }
                fpercent = _leaf_fall[j];
            }
            else
                fpercent = _l_percent;
            // p1
            tmp[i] = (_l_vertices[i]-_cx2)*fpercent+_cx2;
            tmp[i+1] = (_l_vertices[i+1]-_cy2)*fpercent+_cy2;
            tmp[i+2] = _l_vertices[i+2];
            tmp[i+3] = _l_vertices[i+3];
            tmp[i+4] = _l_vertices[i+4];
            // p2
            tmp[i+5] = (_l_vertices[i+5]-_cx2)*fpercent+_cx2;
            tmp[i+6] = (_l_vertices[i+6]-_cy2)*fpercent+_cy2;
            tmp[i+7] = _l_vertices[i+7];
            tmp[i+8] = _l_vertices[i+8];
            tmp[i+9] = _l_vertices[i+9];
            // p3
            tmp[i+10] = (_l_vertices[i+10]-_cx2)*fpercent+_cx2;
            tmp[i+11] = (_l_vertices[i+11]-_cy2)*fpercent+_cy2;
            tmp[i+12] = _l_vertices[i+12];
            tmp[i+13] = _l_vertices[i+13];
            tmp[i+14] = _l_vertices[i+14];
        }
        return tmp;
    }

    public short[] getLeafTriangles( ) {
        return _l_triangles;
    }

    /**
     * Share of ANGLE proportional to the left width; equal widths give ANGLE / 2.
     */
    private static float newAngle(float right_width, float left_width)
    {
        return ANGLE * left_width / (right_width + left_width);
    }

    /**
     * Leaves whose first float index is below _disease * 750 are affected, so more turn each call:
     * after the first, i1 = (int)(0.07 * 750) = 52 covers leaves 0 to 3.
     */
    public void incDisease() {
        if( _l_vertices == null )
            return;
        if( _disease < 1 ) {
            _disease += 0.07f;
            if( _disease > 1 )
                _disease = 1;
        }

        int i1 = (int)(_disease * _l_vertices.length);
        int j = 0;
        for( int i=0 ; i<i1 ; i+=15, j++ ) {
            // Adds 0.01 to u on all three vertices per call until the centre's u reaches
            // RIGHT_LEAF_BOUND, about 12 calls from 0.
            if( _l_vertices[i+3] < RIGHT_LEAF_BOUND ) {
                _l_vertices[i+3] += 0.01;
                _l_vertices[i+8] += 0.01;
                _l_vertices[i+13] += 0.01;
            }
            else {     // fall it down
                // The fall scale is the current _l_percent; while that is 0 the leaf is not marked
                // and keeps hanging.
                if( _leaf_fall[j] == 0 )        // no percent yet
                    _leaf_fall[j] = _l_percent;
            }
        }
    }

    /**
     * One per node plus one for each node that has leaves, over the whole subtree.
     */
    public int countSteps() {
        int i = 1;
        for (BranchModel bn : getChildren())
            i += bn.countSteps();
        if( _l_vertices != null )
            i++;
        return i;
    }
}
