package com.pelvazo.library;

import java.util.Vector;

/**
 * Generic sorter class. Can be used to sort a Vector of any Orderable objects.
 */
public final class Sorter {
    
    /**
     * Sorts in place and is not stable. An empty Vector gives highIndex -1, so nothing happens.
     */
    public static void sort(Vector orderables) {
        quickSort(orderables, 0, orderables.size() - 1);
    }
    
    /**
     * Sorts element of a Vector in place, between 
     * indices given by lowIndex and highIndex, inclusive.
     */
    private static void quickSort(Vector orderables, int lowIndex, int highIndex) {
        
        int pivot;

        if (highIndex > lowIndex) {
            pivot = partition(orderables, lowIndex, highIndex);
            quickSort(orderables, lowIndex, pivot - 1);
            quickSort(orderables, pivot + 1, highIndex);
        }
    }
    
    /**
     * Private method to split the elements of the Vector
     * in the current interval into two partitions around the
     * last element. Returns the final index of that element.
     */
    private static int partition(Vector orderables, int lowIndex, int highIndex) {

        Orderable pivotPoint;
        int i, j;

        // The last element is the pivot. i stops at the first element not below it, and j at the
        // first element not above it. The index checks keep both within the interval.
        i = lowIndex - 1;
        j = highIndex;
        
        pivotPoint = (Orderable)orderables.elementAt(highIndex);
        
        while (true) {
            do 
                i++;
            while ((compare(pivotPoint, (Orderable)orderables.elementAt(i)) == 1) && (i != highIndex));
            
            do 
                j--;
            while ((compare(pivotPoint, (Orderable)orderables.elementAt(j)) == -1) && (j != lowIndex));
            if (i >= j) 
                break;
            swap(orderables, i, j);
        }
        // Puts the pivot at its final position i. Everything left of i is not after it, and
        // everything right of i is not before it.
        swap(orderables, i, highIndex);
        return i;
    }
    
    /* 
     * these two methods compare and swap the internal Orderables
     */
    private static int compare(Orderable track1, Orderable track2) {
        // partition tests for exactly 1 and -1, so compareTo must return only -1, 0 or 1, as every
        // Orderable here does.
        return track1.compareTo(track2);
    }
    
    private static void swap(Vector orderables, int i, int j) {
        Object tmp;
        tmp = orderables.elementAt(i);
        orderables.setElementAt(orderables.elementAt(j), i);
        orderables.setElementAt(tmp, j);
    }
}
