/*
 * getListNodes turns an ordered id list into nodes, and getPrevId and getNextId scan those nodes
 * for an id to find its neighbours. 0 stands for no neighbour, both at the ends of the list and
 * when the id is not found.
 */
package kd.hr.hom.common.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 双向链表节点：按列表顺序记录每个 id 的前一个和后一个 id（没有时为 0），用于翻页
 */
public class ListNode {

    private Long id;

    private Long prevId;

    private Long nextId;

    public ListNode() {
    }

    public ListNode(Long id, Long prevId, Long nextId) {
        this.id = id;
        this.prevId = prevId;
        this.nextId = nextId;
    }

    /**
     * 按列表顺序生成链表
     */
    public static List<ListNode> getListNodes(List<Long> ids) {
        List<ListNode> nodes = new ArrayList<>(ids.size());
        for (int i = 0; i < ids.size(); i++) {
            // Example: ids [5, 7, 9] give nodes (5, 0, 7), (7, 5, 9) and (9, 7, 0); a single id
            // gets 0 on both sides.
            Long prevId = i == 0 ? 0L : ids.get(i - 1);
            Long nextId = i == ids.size() - 1 ? 0L : ids.get(i + 1);
            nodes.add(new ListNode(ids.get(i), prevId, nextId));
        }
        return nodes;
    }

    /**
     * id 的下一个 id，没有时为 0
     */
    public static Long getNextId(List<ListNode> nodes, Long id) {
        // Linear search; with duplicate ids the first node wins, and equals is called on each node
        // id, so node ids must not be null.
        return nodes.stream().filter(node -> node.getId().equals(id)).map(ListNode::getNextId).findFirst().orElse(0L);
    }

    /**
     * id 的前一个 id，没有时为 0
     */
    public static Long getPrevId(List<ListNode> nodes, Long id) {
        return nodes.stream().filter(node -> node.getId().equals(id)).map(ListNode::getPrevId).findFirst().orElse(0L);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPrevId() {
        return prevId;
    }

    public void setPrevId(Long prevId) {
        this.prevId = prevId;
    }

    public Long getNextId() {
        return nextId;
    }

    public void setNextId(Long nextId) {
        this.nextId = nextId;
    }
}
